/*
 * Shared constants for the app: byte codes stored as a challenge's recurrence interval, string
 * keys used between screens and as record field names, category labels, and integer request codes.
 * The interval bytes are written into stored Challenge rows by RealmMigrations, so their numeric
 * values are part of the saved data. Several camelCase keys are spelled exactly like field names
 * created in RealmMigrations (for example "accomplishedTime", "redeemTime", "userChallengeId",
 * "expiryDate", "latest").
 */
package com.sellarel.sellarel.utils;

public class Constants {
    //DB constants
    public static final byte NOT_RECURRING = 0;
    /**
     * Values 0 to 4 are persisted as the Challenge "interval" byte, so renumbering any of them
     * would change the meaning of rows already on disk.
     */
    public static final byte DAILY = 1;
    public static final byte WEEKLY = 2;
    public static final byte MONTHLY = 3;
    /**
     * RealmMigrations gives this value to every Challenge that was recurring before the interval
     * field existed, because the old boolean did not record which interval applied.
     */
    public static final byte NA = 4;

    //Navigator constants
    public static final String CHILD_OBJECT = "child-object";
    /**
     * Keys for values handed from one screen to another; each string must be unique so two values
     * never overwrite each other.
     */
    public static final String ADD_CHILD_PAGE = "add-child-page";
    public static final String TARGET_PAGE = "target-page";
    public static final String MENU_PAGE = "menu-page";
    public static final String ANGRY_PAGE = "angry-page";
    public static final String HAPPY_PAGE = "happy-page";
    public static final String REDEEM_PAGE = "redeem-page";
    public static final String CHALLENGES_PAGE = "challenges-page";
    public static final String POINT_LIST_PAGE = "point-list-page";
    public static final String WISH_LIST_PAGE = "Wish-list-page";
    public static final String POINT = "point";
    public static final String IS_CONFIRM = "is-confirm";
    public static final String CHILD_SELECTION = "child-selection";
    public static final String FROM_HELP = "from-help";
    public static final String ADD_SELLAREL = "add-sellarel";
    public static final String ADD_WISH = "add-wish";
    public static final String ADD_CHILD = "add-child";
    public static final String DASHBOARD = "dashboard";
    public static final String RESET_PASSCODE = "reset-passcode";
    public static final String PURCHASE_CHECK = "purchase-check";
    public static final String ADD_CHALLENGE = "add-challenge";
    public static final String LOCK_UNLOCK = "lock-unlock";
    public static final String AD_DISPLAY = "ad-display";
    public static final String STATISTICS = "statistics";
    public static final String SETTINGS_PAGE = "settings-page";
    public static final String BACKUP_PAGE = "backup-page";
    public static final String INITIAL_RESTORE = "initial-restore";
    public static final String NORMAL_BACKUP_RESTORE = "normal-backup-restore";
    public static final String INTENT_TYPE = "intent-type";

    public static final String NAME = "name";
    public static final String CHILD_NAME = "child-name";
    public static final String ID = "id";
    public static final String CHILD = "child";
    public static final String WISH_NAME = "wish-name";
    public static final String WISH_POINTS = "wish-points";
    public static final String REDEEM = "redeem";
    public static final String ACCOMPLISHED = "accomplished";
    /**
     * These camelCase strings match field names in the stored schema exactly; a spelling change
     * would no longer match those fields.
     */
    public static final String ACCOMPLISHED_TIME = "accomplishedTime";
    public static final String REDEEMED = "redeemed";
    public static final String REDEEM_TIME = "redeemTime";
    public static final String TYPE = "type";
    public static final String RECURRING = "recurring";
    public static final String CATEGORY = "category";
    public static final String EXPIRY_DATE = "expiryDate";
    public static final String LATEST = "latest";
    public static final String CHALLENGE = "challenge";
    public static final String USER_CHALLENGE_ID = "userChallengeId";
    public static final String HAPPY_POINTS = "happy-points";
    public static final String ANGRY_POINTS = "angry-points";
    public static final String TOTAL_POINTS = "total-points";
    public static final String HAPPY = "happy";
    public static final String CHILD_POSITION = "child-position";
    public static final String ANGRY = "angry";
    public static final String INTERVAL = "interval";
    public static final String IMAGE = "image";
    public static final String CREATED_AT = "createdAt";
    public static final String TITLE = "title";
    public static final String CONTEXT = "context";
    public static final String NORMAL = "normal";

    public static final String WISH_LIST = "wish-list";

    //Categories
    public static final String ART_AND_CRAFTS = "Arts & Crafts";
    public static final String EDUCATIONAL = "Educational";
    public static final String ACTIVITIES = "Activities";
    public static final String CHORES = "Chores";
    public static final String RESPONSIBILITY = "Responsibility";
    public static final String BEHAVIOUR = "Manners";
    public static final String OTHER = "Other";
    public static final String OTHERS = "Others";

    //Intent designation request codes
    public static final int INTENT_CODE_ADD_POINT = 200;
    public static final int INTENT_CODE_FROM_MAIN = 500;
    public static final int INTENT_CODE_UNLOCK = 600;
}
