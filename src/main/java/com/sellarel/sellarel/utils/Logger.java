/*
 * Thin wrapper over Firebase Analytics for screen views, events and user properties, with fixed
 * screen and event name strings as constants. Each method fetches the FirebaseAnalytics instance
 * from the stored context and forwards its arguments unchanged. logScreen casts that context to
 * Activity, so a Logger used for screen logging must be built with an Activity.
 */
package com.sellarel.sellarel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Logger {

    /**
     * Must be an Activity if logScreen is called; any other Context makes that cast throw
     * ClassCastException.
     */
    private final Context context;

    /**
     * Screen names passed to logScreen.
     */
    public static final String ADD_CHILD_SCREEN = "Add Child Screen";
    public static final String AWARD_HAPPY_SCREEN = "Award Happy Screen";
    public static final String AWARD_ANGRY_SCREEN = "Award Angry Screen";
    public static final String BACKUP_SCREEN = "Backup Screen";
    public static final String BUY_PRO_SCREEN = "Buy Pro Screen";
    public static final String GUIDE_SCREEN = "Guide Screen";
    public static final String LOCK_SCREEN = "Lock Screen";
    public static final String MENU_SCREEN = "Menu Screen";
    public static final String MAIN_SCREEN = "Main Screen";
    public static final String POINT_LIST_SCREEN = "Point List Screen";
    public static final String RESTORE_SCREEN = "Restore Screen";
    public static final String REDEEM_SCREEN = "Redeem Screen";
    public static final String SETTINGS_SCREEN = "Settings Screen";
    public static final String SPLASH_SCREEN = "Splash Screen";
    public static final String TIPS_SCREEN = "Tips Screen";
    public static final String SHARE_SCREEN = "Share Screen";

    /**
     * Event names passed to logEvent.
     */
    public static final String EVENT_ADD_CHILD = "Add Child";
    public static final String EVENT_BACKUP_BUTTON = "Backup Button";
    public static final String EVENT_BACKUP_FAIL = "Backup Fail";
    public static final String EVENT_BACKUP_PAGE = "Goto Backup";
    public static final String EVENT_BACKUP_SUCCESS = "Backup Success";
    public static final String EVENT_GUIDE_SCREEN = "Visited Guide Screen";
    public static final String EVENT_HAPPY_BUTTON = "Happy Button";
    public static final String EVENT_ANGRY_BUTTON = "Angry Button";
    public static final String EVENT_HELP_DIALOG = "Viewed Help Dialog";
    public static final String EVENT_MENU_BUTTON = "Menu Button";
    public static final String EVENT_POINT_SUBMIT_BUTTON = "Happy/Angry Submit";
    public static final String EVENT_REDEEM = "Redeemed Points";
    public static final String EVENT_RESTORE_BUTTON = "Restore Button";
    public static final String EVENT_SETTINGS_BUTTON = "Settings Button";
    public static final String EVENT_SHARED_APP = "Shared App";
    public static final String EVENT_TIPS_BUTTON = "Tips Button";
    public static final String EVENT_POINT_LIST = "Point List";
    public static final String EVENT_SHARED_REDEEM = "Redeem Share";
    public static final String EVENT_SKIPPED_REDEEM = "Skipped Redeem Share";
    public static final String EVENT_RESTORE_SUCCESS = "Restore Success";
    public static final String EVENT_RESTORE_FAIL = "Restore Fail";
    public static final String EVENT_USED_SUGGESTION = "Used Suggestion";
    public static final String EVENT_TIPS_ITEM = "Selected Tips Item";
    public static final String EVENT_WISH_LIST = "Wishlist";
    public static final String EVENT_RESET_POINT = "Reset point";
    public static final String EVENT_EDIT_PROFILE = "Edit Profile";
    public static final String EVENT_DELETE_SELLAREL = "Delete Sellarel";

    public static final String REDEEM_BUTTON = "Navigate to Redeem";

    public Logger(Context context) {
        this.context = context;
    }

    /**
     * Fetching the instance on each call avoids holding it in a field;
     * FirebaseAnalytics.getInstance returns the same shared instance every time.
     */
    public void setUserProperty(String key, String value) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty(key, value);
    }

    /**
     * Passing null as the class override makes Firebase record the activity's own class name
     * alongside screenName.
     */
    public void logScreen(String screenName) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setCurrentScreen((Activity) context, screenName, null);
    }

    /**
     * The Bundle carries event parameters and is forwarded as given.
     */
    public void logEvent(String event, Bundle params) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(event, params);
    }
}
