/*
 * Robolectric tests follow the start-up flow: the splash timer and its routing, and setting,
 * entering and changing the lock PIN. They also cover the pro purchase screen, the onboarding
 * guide, relocking after a trip to the background, and the home ad banner. Each test arranges
 * state through TestData and Preferences, then starts an activity with start(), which passes an
 * optional intent-type extra. PINs are typed by clicking digit buttons, and next() idles before
 * popping the next started intent so that assertGoesTo can check where the flow went.
 */
package com.sellarel.sellarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PaidStore;
import com.sellarel.sellarel.activities.*;
import com.sellarel.sellarel.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Indexed by digit, so DIGITS[c - '0'] maps a character to its key. pin() therefore accepts
     * only '0' to '9'.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    @Before public void reset() {
        // The static flag is cleared before each test, because relockOnReturnFromBackground sets
        // it.
        Sellarel.didManuallyPaused = false;
    }

    private static <T extends Activity> T start(Class<T> c, String type) {
        Intent i = new Intent(TestData.context(), c);
        // The extra is added only when type is non-null, so null starts the screen in its default
        // mode.
        if (type != null) i.putExtra("intent-type", type);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pin(Activity a, String digits) {
        for (char c : digits.toCharArray()) a.findViewById(DIGITS[c - '0']).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean warnShown(Activity a, String s) {
        View w = a.findViewById(R.id.pin_warn_text);
        // Is true only when the warning is visible and shows exactly s.
        return w.getVisibility() == View.VISIBLE && text(a, R.id.pin_warn_text).equals(s);
    }

    /** Next screen started by a, after letting posted work run. */
    private static Intent next(Activity a) {
        idle(300);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertGoesTo(Intent i, Class<?> c, String key, String value) {
        // Checks that i targets c and, when a key is given, that it carries value under that
        // extra.
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getStringExtra(key));
    }

    /** Texts of all Snackbars shown in a; clear=true blanks them so that only new ones count. */
    private static List<String> snackbars(View v, boolean clear, List<String> out) {
        // Walks the view tree depth first and collects the text of each Snackbar text view. With
        // clear set, it blanks each one first, so a later scan without clear sees only messages
        // shown since then.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            if (clear) ((TextView) v).setText("");
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) snackbars(((ViewGroup) v).getChildAt(i), clear, out);
        return out;
    }

    // Job 0: the splash waits for its 3 s timer, then routes by pro and lock state.
    @Test public void splashRoutesFirstStartAndLockedStart() {
        // Nothing has started at 2 s. By 3 s, the first start routes to the purchase screen in
        // purchase-check mode, finishes, and has counted one toward the ad display count.
        SplashActivity s = start(SplashActivity.class, null);
        idle(2000);
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(1000);
        Intent i = next(s);
        assertGoesTo(i, BuyProActivity.class, "intent-type", "purchase-check");
        assertTrue(s.isFinishing());
        assertEquals(1, Preferences.getAdDisplayCount(s));

        // With a PIN set, the next splash routes to the lock screen instead.
        TestData.setPin("1234");
        s = start(SplashActivity.class, null);
        idle(3500);
        assertGoesTo(shadowOf(s).getNextStartedActivity(), LockActivity.class, "intent-type", "lock-unlock");
    }

    // Job 1 (+ job 0 route with no children): enter, mismatch, retry, clear one digit, confirm.
    @Test public void setPinFirstTime() {
        // With no PIN stored, the lock screen first asks for a new PIN and then asks to confirm
        // it.
        LockActivity a = start(LockActivity.class, "lock-unlock");
        assertEquals(a.getString(R.string.set_passcode), text(a, R.id.text_main));
        pin(a, "1234");
        assertEquals(a.getString(R.string.confirm_passcode), text(a, R.id.text_main));
        // A different confirmation warns, keeps the lock off and starts nothing.
        pin(a, "5678");
        assertTrue(warnShown(a, a.getString(R.string.incorrect_pin)));
        assertFalse(Preferences.isLockEnabled(a));
        assertNull(next(a));
        // The mismatch keeps the first entry, so this is another confirmation: 129, clear one
        // digit, then 34 gives 1234, which matches.
        pin(a, "129");
        a.findViewById(R.id.btn_clear).performClick();
        pin(a, "34");
        assertTrue(Preferences.isLockEnabled(a));
        assertEquals("1234", Preferences.getLockPin(a));
        // With no children yet, the next page is add-child.
        assertGoesTo(next(a), DetailActivity.class, "target-page", "add-child-page");
        assertTrue(a.isFinishing());
    }

    // Job 2: wrong PIN warns and stays; right PIN goes on to HOME with one child.
    @Test public void unlockWithPin() throws Exception {
        TestData.setPin("2468");
        TestData.addChildren("Ann");
        LockActivity a = start(LockActivity.class, "lock-unlock");
        // One wrong digit shows the warning, starts nothing, and leaves the screen open.
        pin(a, "2469");
        assertTrue(warnShown(a, a.getString(R.string.incorrect_pin)));
        assertNull(next(a));
        assertFalse(a.isFinishing());
        pin(a, "2468");
        assertGoesTo(next(a), MainActivity.class, null, null);
        assertTrue(a.isFinishing());
    }

    // Job 0: routing after the lock for several children and pro users.
    @Test public void routingAfterLock() throws Exception {
        // With two children and no pro, the unlock goes to HOME.
        TestData.addChildren("Ann", "Bob");
        TestData.setPin("1234");
        LockActivity a = start(LockActivity.class, "lock-unlock");
        pin(a, "1234");
        assertGoesTo(next(a), MainActivity.class, null, null);

        TestData.setPro(true);
        a = start(LockActivity.class, "lock-unlock");
        pin(a, "1234");
        // With pro, the same unlock goes to child selection instead.
        assertGoesTo(next(a), DetailActivity.class, "target-page", "child-selection");

        // With the lock flag off, typing eight digits leads to the backup page rather than HOME.
        Preferences.setLockEnabled(a, false);
        a = start(LockActivity.class, "lock-unlock");
        pin(a, "55555555");
        assertGoesTo(next(a), DetailActivity.class, "target-page", "backup-page");
    }

    // Job 3: verify the old PIN, then set and confirm a new one.
    @Test public void changePin() {
        TestData.setPin("1234");
        // reset-passcode mode first checks the old PIN, so 4321 is refused.
        LockActivity a = start(LockActivity.class, "reset-passcode");
        pin(a, "4321");
        assertTrue(warnShown(a, a.getString(R.string.incorrect_pin)));
        pin(a, "1234");
        assertEquals(a.getString(R.string.set_passcode), text(a, R.id.text_main));
        // The stored PIN stays 1234 until the new one is confirmed.
        assertEquals("1234", Preferences.getLockPin(a));
        pin(a, "9876");
        assertEquals(a.getString(R.string.confirm_passcode), text(a, R.id.text_main));
        assertFalse(a.isFinishing());
        // Confirming saves 9876, shows a success toast, and closes without starting another
        // screen.
        pin(a, "9876");
        assertEquals("9876", Preferences.getLockPin(a));
        assertEquals(a.getString(R.string.pin_update_success_message), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    // Job 4: buying fails against the unpaid store; skip from start-up leads to the guide.
    @Test public void buyProUnavailableAndSkip() {
        BuyProActivity a = start(BuyProActivity.class, "purchase-check");
        idle(100);
        // In purchase-check mode both skip buttons show and back does not.
        assertEquals(View.VISIBLE, a.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.skip_top).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
        // Blanks any existing Snackbars so the check below sees only the one raised by the buy
        // click.
        snackbars(a.getWindow().getDecorView(), true, new ArrayList<>());
        a.findViewById(R.id.buy_pro).performClick();
        idle(100);
        List<String> bars = snackbars(a.getWindow().getDecorView(), false, new ArrayList<>());
        assertTrue(bars.toString(), bars.contains("Product unavailable for purchase"));
        assertFalse(Sellarel.getInstance().isIsProUser(a));
        assertFalse(a.isFinishing());
        // Skip from start-up continues to the onboarding guide.
        a.findViewById(R.id.skip).performClick();
        assertGoesTo(shadowOf(a).getNextStartedActivity(), OnBoardActivity.class, null, null);
        assertTrue(a.isFinishing());

        // In normal mode the screen offers back instead of skip.
        a = start(BuyProActivity.class, "normal");
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
    }

    // Job 4 with a store that sells pro: the price shows, Buy sets pro, the Menu is rebuilt without
    // "Remove ads", and a later start's billing check finds the purchase and keeps pro.
    @Test @Config(shadows = {PaidStore.class, PaidStore.BuilderShadow.class},
            instrumentedPackages = "com.android.billingclient.api")
    public void buyProFromMenu() {
        Intent i = new Intent(TestData.context(), DetailActivity.class).putExtra("target-page", "menu-page");
        ActivityController<DetailActivity> menu = Robolectric.buildActivity(DetailActivity.class, i).setup();
        // Remove ads opens the purchase screen in normal mode. The menu is paused while that
        // screen runs.
        menu.get().findViewById(R.id.remove_ads_container).performClick();
        Intent buy = shadowOf(menu.get()).getNextStartedActivity();
        assertGoesTo(buy, BuyProActivity.class, "intent-type", "normal");
        menu.pause();
        BuyProActivity b = Robolectric.buildActivity(BuyProActivity.class, buy).setup().get();
        idle(100);
        // The price field shows the store's price.
        assertEquals(PaidStore.PRICE, text(b, R.id.price));
        b.findViewById(R.id.buy_pro).performClick();
        idle(100);
        assertTrue(Sellarel.getInstance().isIsProUser(b));
        assertTrue(b.isFinishing());
        // Resuming the menu after the purchase hides the Remove ads entry.
        menu.resume();
        idle(100);
        assertEquals(View.GONE, menu.get().findViewById(R.id.remove_ads_container).getVisibility());

        // A new splash keeps pro and, as a pro user, goes to the guide rather than the purchase
        // screen.
        SplashActivity s = start(SplashActivity.class, null);
        idle(3500);
        assertTrue(Sellarel.getInstance().isIsProUser(s));
        assertGoesTo(shadowOf(s).getNextStartedActivity(), OnBoardActivity.class, null, null);
    }

    // Job 30 (+ job 0 guide → lock): the guide from help only closes; from start-up it goes to the lock.
    @Test public void guideFromHelpAndFromStart() {
        OnBoardActivity a = start(OnBoardActivity.class, "from-help");
        ViewPager pager = a.findViewById(R.id.pager_introduction);
        // The guide has nine pages and nine dots. On the last page, get-started is not visible in
        // from-help mode.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, ((ViewGroup) a.findViewById(R.id.viewPagerCountDots)).getChildCount());
        pager.setCurrentItem(8);
        idle(1000);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btn_get_started).getVisibility());
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Without an intent type, close moves on to the lock screen.
        a = start(OnBoardActivity.class, null);
        a.findViewById(R.id.close).performClick();
        assertGoesTo(shadowOf(a).getNextStartedActivity(), LockActivity.class, "intent-type", "lock-unlock");
        assertTrue(a.isFinishing());
    }

    // B5: back from the background the app locks again, unless it navigated itself.
    @Test public void relockOnReturnFromBackground() throws Exception {
        TestData.setPin("1234");
        TestData.addChildren("Ann");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup may start screens for result, so the loop below drains them and only the request
        // from the resume is seen.
        ShadowActivity s = shadowOf(c.get());
        while (s.getNextStartedActivityForResult() != null) ;
        // A full background round trip makes HOME start the lock screen for result, in lock-unlock
        // mode.
        c.pause().stop().restart().resume();
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertNotNull(r);
        assertEquals(600, r.requestCode);
        assertGoesTo(r.intent, LockActivity.class, "intent-type", "lock-unlock");

        c.pause();
        // Setting the flag between pause and stop skips one relock. The next round trip relocks
        // again, so the flag covers only one return.
        Sellarel.didManuallyPaused = true;
        c.stop().restart().resume();
        assertNull(s.getNextStartedActivityForResult());
        c.pause().stop().restart().resume();
        assertNotNull(s.getNextStartedActivityForResult());
        while (s.getNextStartedActivity() != null) ;

        ActivityController<LockActivity> lc = Robolectric.buildActivity(LockActivity.class, r.intent);
        // The calling activity is set before setup, because it is started for result.
        shadowOf(lc.get()).setCallingActivity(c.get().getComponentName());
        LockActivity lock = lc.setup().get();
        // The right PIN finishes the lock screen without starting any other screen, which returns
        // control to HOME.
        pin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertNull(next(lock));
    }

    // HOME shows the ad banner to non-pro users and a margin instead to pro users (MainActivity onResume).
    @Test public void homeShowsOrHidesAdBannerByProState() throws Exception {
        TestData.addChildren("Ann");
        for (boolean pro : new boolean[]{false, true}) {
            // Pro is set before each build, so each MainActivity reads that state when it starts.
            TestData.setPro(pro);
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(pro ? View.GONE : View.VISIBLE, m.findViewById(R.id.adView).getVisibility());
            assertEquals(pro ? View.VISIBLE : View.GONE, m.findViewById(R.id.margin_view).getVisibility());
        }
    }
}
