/*
 * Helpers for device id, screen height, calendar copies and daily processing of recurring
 * challenges. processChallenges compares today with the last processed day from Preferences, saves
 * today, then replays every missed day up to and including today through processForDay.
 * processForDay picks the recurring UserChallenges that fall on a given day and hands each to
 * Database.changeLatest. Calendars are copied before being passed on, so callee changes cannot
 * move the caller's date.
 */
package com.sellarel.sellarel.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.sellarel.sellarel.models.UserChallenge;

import java.util.Calendar;
import java.util.List;

public class Utils {

    /**
     * Returns the device's ANDROID_ID secure setting as a string.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The context must be an Activity or the cast throws; the pixel height is divided by density
     * to give the height in dp, e.g. 1920 px at density 3.0 gives 640.
     */
    public static float findDisplayHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = context.getResources().getDisplayMetrics().density;
        return metrics.heightPixels / density;
    }

    /**
     * Catch-up for days passed since the last run, based on day-of-year plus year so a change of
     * year is handled.
     */
    public static void processChallenges(Context context) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        int[] dayAndYear = Preferences.getDay(context);
        // The date has changed if the stored day is earlier in the same year or the stored year is
        // earlier; e.g. stored day 40 with today day 43 in the same year qualifies.
        if (((dayAndYear[0] < day) && dayAndYear[1] == year) || (dayAndYear[1] < year)) { // checking if the date is changed
            // Today is saved before processing, so a second call on the same day finds no change
            // and does nothing.
            Preferences.storeDay(context, day, year);
            // A stored day of 0 means no earlier run; today is only recorded and no past days are
            // replayed.
            if (dayAndYear[0] != 0) { // checking if the date is not blank
                if (dayAndYear[0] == -1) {
                    // With -1 the walk starts 32 days back; the loop then adds one day before each
                    // call, processing the 32 days that end with today.
                    calendar.add(Calendar.DATE, -32); // going back 32 days from today
                } else {
                    calendar.set(Calendar.DAY_OF_YEAR, dayAndYear[0]); // setting date to last update's date
                    calendar.set(Calendar.YEAR, dayAndYear[1]);
                }
                // Continues from the start date one day at a time; e.g. stored day 40 and today 43
                // calls processForDay for days 41, 42 and 43, then stops when the stored pair
                // equals today.
                while (((dayAndYear[0] < day) && dayAndYear[1] == year) || (dayAndYear[1] < year)) {
                    calendar.add(Calendar.DATE, 1);
                    dayAndYear[0] = calendar.get(Calendar.DAY_OF_YEAR);
                    dayAndYear[1] = calendar.get(Calendar.YEAR);
                    // A copy is passed so nothing processForDay does can shift the calendar this
                    // loop is stepping through.
                    processForDay(getCopy(calendar));
                }
            }
        }
    }

    /**
     * Recurring challenges are fetched fresh for each day. Since && binds tighter than ||, a
     * challenge is picked when both dayOfMonth and dayOfWeek are -1 (every day), when dayOfWeek
     * equals Calendar.DAY_OF_WEEK (1 for Sunday up to 7 for Saturday), or when dayOfMonth equals
     * the day of the month.
     */
    public static void processForDay(Calendar calendar) {
        List<UserChallenge> challenges = Database.findRecurringUserChallenges();
        calendar = getCopy(calendar);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < challenges.size(); i++) {
            UserChallenge userChallenge = challenges.get(i);
            // Null entries and non-recurring ones are skipped even though the query is for
            // recurring challenges.
            if (userChallenge == null) {
                continue;
            }
            if (!userChallenge.isRecurring()) {
                continue;
            }
            if ((userChallenge.getDayOfMonth() == -1) && (userChallenge.getDayOfWeek() == -1) || (userChallenge.getDayOfWeek() == day) || (userChallenge.getDayOfMonth() == date)) {
                // Each picked challenge gets its own copy of the calendar, so one call to
                // changeLatest cannot change the date seen by the next.
                Database.changeLatest(userChallenge, userChallenge.getChild(), getCopy(calendar));
            }
        }
    }

    /**
     * The copy has the same instant but takes the default time zone and locale from
     * Calendar.getInstance, not those of the source calendar.
     */
    public static Calendar getCopy(Calendar calendar) {
        Calendar copy = Calendar.getInstance();
        copy.setTimeInMillis(calendar.getTimeInMillis());
        return copy;
    }

    /**
     * Unboxes the Long, so a null argument throws NullPointerException.
     */
    public static Calendar getCalendarFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }
}
