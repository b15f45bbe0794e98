/*
 * Static getters and setters over one private SharedPreferences file, holding lock state and PIN,
 * pro purchase state, an ad display count, a storage folder id, an update flag and the last
 * processed day and year. Each method opens the file through the given context, and each setter
 * writes with apply(), so the value is visible in memory at once and written to disk in the
 * background. The day and year are also stored through Database.storeDate, and getDay falls back
 * to Database.getDate when no day is saved here.
 */
package com.sellarel.sellarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Key names inside the file; renaming one makes values already saved under the old key
     * unreadable.
     */
    private static final String IS_PRO = "is-pro";
    private static final String AD_COUNT = "ad-count";
    private static final String LOCK_ENABLED = "lock-enabled";
    private static final String LOCK_PIN = "lock-pin";
    private static final String TEMP_LOCK_PIN = "temp-lock-pin";
    /**
     * File name passed to getSharedPreferences; every method uses this one file.
     */
    private static final String SHARED_PREFERENCES = "shared-preferences";
    private static final String UPDATED_NOW = "updated-now";
    private static final String FOLDER_ID = "folder-id";
    private static final String DAY_OF_YEAR = "day-of-year";
    private static final String YEAR = "year";

    /**
     * Overwritten at the start of every method that uses it, so it only ever holds the handle from
     * the latest call and nothing reads it before reassigning.
     */
    private static SharedPreferences preferences;


    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isLockEnabled(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(LOCK_ENABLED, false);
    }

    public static void setLockEnabled(Context context, boolean lockEnabled) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LOCK_ENABLED, lockEnabled);
        editor.apply();
    }

    /**
     * Returns an empty string when no PIN has been stored.
     */
    public static String getLockPin(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(LOCK_PIN, "");
    }

    public static void setLockPin(Context context, String lockPin) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOCK_PIN, lockPin);
        editor.apply();
    }

    /**
     * Removes every key in the file, so the lock, PIN, pro state, ad count, folder id, update flag
     * and stored day all go back to their defaults; the copy of the day kept in Database is not
     * touched here.
     */
    public static void clearPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    public static void setProPurchaseState(Context context, boolean state) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_PRO, state);
        editor.apply();
    }

    public static boolean getProPurchaseState(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_PRO, false);
    }

    public static void setAdDisplayCount(Context context, int count) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AD_COUNT, count);
        editor.apply();
    }

    /**
     * Defaults to 0 when no count has been stored.
     */
    public static int getAdDisplayCount(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(AD_COUNT, 0);
    }

    /**
     * Returns null when no folder id has been stored, which lets callers tell "none yet" apart
     * from a saved id.
     */
    public static String getDriveFolder(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(FOLDER_ID, null);
    }

    public static void setDriveFolder(Context context, String folder) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOLDER_ID, folder);
        editor.apply();
    }

    public static boolean isUpdatedNow(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(UPDATED_NOW, false);
    }

    public static void setUpdatedNow(Context context, boolean state) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UPDATED_NOW, state);
        editor.apply();
    }

    /**
     * Day and year go into one editor so they are applied together, and the same pair is also
     * written through Database.storeDate, keeping a second copy.
     */
    public static void storeDay(Context context, int day, int year) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DAY_OF_YEAR, day);
        editor.putInt(YEAR, year);
        editor.apply();
        Database.storeDate(day, year);
    }

    /**
     * A stored day of 0 is the default, meaning nothing was saved here (for example after
     * clearPreference), so the pair read from Database is returned instead.
     * Utils.processChallenges treats a day of 0 as never set and -1 as a special start point, so
     * those two values keep that meaning in whatever is returned.
     */
    public static int[] getDay(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int day = preferences.getInt(DAY_OF_YEAR, 0);
        int year = preferences.getInt(YEAR, 0);
        int[] dayAndYear = new int[]{day, year};
        if (day == 0) {
            return Database.getDate();
        }
        return dayAndYear;
    }
}
