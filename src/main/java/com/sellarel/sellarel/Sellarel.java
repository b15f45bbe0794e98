package com.sellarel.sellarel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellarel.sellarel.activities.LockActivity;
import com.sellarel.sellarel.activities.SplashActivity;
import com.sellarel.sellarel.utils.Constants;
import com.sellarel.sellarel.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Application: app-wide state (pro flag, ad and buy-pro counters, every opened Realm) and the lock
 * shown again when the app returns from the background without its own navigation.
 */
public class Sellarel extends Application implements Application.ActivityLifecycleCallbacks {

    /** Non-pro app starts between two interstitials. */
    private static final int AD_INTERVAL = 3;
    /** Back presses in DetailActivity between two buy-pro screens. */
    private static final int BUY_PRO_INTERVAL = 5;

    public static String proPrice;
    public static boolean isProPurchase;
    public static boolean didManuallyPaused;

    private static Sellarel instance;

    public boolean refreshChallengeViewPager;
    private final List<Realm> realms = new ArrayList<>();
    private int buyProInvokedCount;
    private int startedActivities;

    public static Sellarel getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isIsProUser(Context context) {
        return Preferences.getProPurchaseState(context);
    }

    public void setIsProUser(Context context, boolean isPro) {
        Preferences.setProPurchaseState(context, isPro);
    }

    public void setAdInvokedCount(Context context) {
        Preferences.setAdDisplayCount(context, Preferences.getAdDisplayCount(context) + 1);
    }

    public boolean checkAdInterval(Context context) {
        return Preferences.getAdDisplayCount(context) >= AD_INTERVAL;
    }

    public void resetAdInvokedCount(Context context) {
        Preferences.setAdDisplayCount(context, 0);
    }

    public boolean checkBuyProInterval() {
        return ++buyProInvokedCount >= BUY_PRO_INTERVAL;
    }

    public void resetBuyProInvokedCount() {
        buyProInvokedCount = 0;
    }

    /**
     * True while no sign-in was made since the flag was last cleared, so the cached account is not
     * trusted.
     */
    public boolean isUpdatedNow(Context context) {
        return !Preferences.isUpdatedNow(context);
    }

    public List<Realm> getRealm() {
        return realms;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && !didManuallyPaused && Preferences.isLockEnabled(activity)
                && !(activity instanceof SplashActivity) && !(activity instanceof LockActivity)) {
            Intent intent = new Intent(activity, LockActivity.class);
            intent.putExtra(Constants.INTENT_TYPE, Constants.LOCK_UNLOCK);
            activity.startActivityForResult(intent, Constants.INTENT_CODE_UNLOCK);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        didManuallyPaused = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotation stops and restarts the activity; that is no return from the background.
        if (activity.isChangingConfigurations()) didManuallyPaused = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
