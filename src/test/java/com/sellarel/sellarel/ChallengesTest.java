/*
 * Robolectric tests for challenges: adding from the catalogue or from scratch, the pro gate on
 * recurring challenges, managing the catalogue, editing, deleting, accomplishing and clearing.
 * Other tests cover the expiry rules of Database.addChallenge, the Utils.processChallenges day
 * pass and the counts on MainActivity. UI tests open DetailActivity on Ann's challenges page and
 * find dialogs through ShadowDialog. Each window is measured at 1080x2400 so lists bind their
 * rows. Removed or added rows show only after wait500 advances the clock, while the helpers add,
 * latestOf, count and isLatest read Ann's rows straight from Database.
 */
package com.sellarel.sellarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sellarel.sellarel.activities.BuyProActivity;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.models.Challenge;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.models.UserChallenge;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Preferences;
import com.sellarel.sellarel.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    /**
     * Set by open(); page and choose read their views from it.
     */
    private DetailActivity act;

    /**
     * Runs the tasks due now on the paused main looper without moving the clock, so delayed work
     * stays queued.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Moves the clock 600 ms, past the delay after which the lists in these tests show added or
     * removed rows.
     */
    private static void wait500() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }
    private static Context ctx() { return TestData.context(); }
    private static String str(int id) { return ctx().getString(id); }

    /**
     * RecyclerView binds view holders only during layout, so this measure and layout at a
     * phone-like size lets findViewHolderForAdapterPosition find rows.
     */
    private static void lay(View v) {
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(2400, EXACTLY));
        v.layout(0, 0, 1080, 2400);
    }

    /**
     * Idles first so a dialog opened by the last click is shown. Two calls in a row return the
     * same dialog unless idling showed a new one.
     */
    private static Dialog dlg() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        lay(d.getWindow().getDecorView());
        return d;
    }

    /**
     * Lays out the whole window, then returns the bound row. It throws NullPointerException when
     * pos has no bound holder, for example beyond the adapter's count.
     */
    private static View row(RecyclerView rv, int pos) {
        lay(rv.getRootView());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * The found view must be a TextView or a subclass such as EditText, or else the cast throws
     * ClassCastException.
     */
    private static String text(Object v, int id) {
        View view = v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((View) v).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void set(Dialog d, int id, String s) { ((TextView) d.findViewById(id)).setText(s); }

    /**
     * On a failed save the warning view holds the validation message that the tests compare with
     * string resources. On success, callers check instead that the dialog closed.
     */
    private static String save(Dialog d) {
        d.findViewById(R.id.save).performClick();
        idle();
        return text(d, R.id.pin_warn_text);
    }

    /**
     * Tests that add their own data create Ann first, so this adds her only when no child exists
     * yet.
     */
    private void open() throws Exception {
        if (Database.getExistingChildCount() == 0) TestData.addChildren("Ann");
        Intent i = new Intent(ctx(), DetailActivity.class)
                .putExtra("target-page", "challenges-page").putExtra("child-name", "Ann");
        act = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        idle();
    }

    /**
     * A ViewPager2 keeps its pages as rows of an inner RecyclerView at child 0, so page p is read
     * as a view holder. smoothScroll false switches pages at once, with nothing left to animate.
     */
    private RecyclerView page(int p) {
        ViewPager2 vp = act.findViewById(R.id.challenges_adapter);
        vp.setCurrentItem(p, false);
        idle();
        lay(act.getWindow().getDecorView());
        RecyclerView pager = (RecyclerView) vp.getChildAt(0);
        return pager.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.container);
    }

    /** add_challenge_button, then grid entry 0 ("Select from list") or 1 ("Create your own"). */
    private Dialog choose(int pos) {
        act.findViewById(R.id.add_challenge_button).performClick();
        Dialog sel = dlg();
        // The click goes to the card inside the row, which holds the listener; the selection
        // dialog is expected to close before the next opens.
        row(sel.findViewById(R.id.container), pos).findViewById(R.id.card).performClick();
        Dialog d = dlg();
        assertFalse(sel.isShowing());
        return d;
    }

    /** Picks the item with this id in the latest shown popup menu. */
    private static void menu(int id) {
        // Finds the ListView in the popup's content and clicks each position whose MenuItem has
        // this id; when no item matches, nothing is clicked.
        idle();
        PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = findList(w.getContentView());
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) lv.getAdapter().getItem(i)).getItemId() == id) lv.performItemClick(null, i, 0);
        idle();
    }

    /**
     * Depth-first; returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /**
     * Fails with ClassCastException when the latest dialog is not an AlertDialog, and fails the
     * assertion when its message differs.
     */
    private static AlertDialog alert(int message) {
        AlertDialog a = (AlertDialog) dlg();
        assertEquals(str(message), text(a, android.R.id.message));
        return a;
    }

    /** Stores a user challenge for Ann and its first instance, made on the given day. */
    private static int add(String name, int pt, boolean rec, int dow, int dom, Calendar when) {
        // Stores an empty description; dow and dom use -1 for unset. The first occurrence takes
        // its dates from when, so a past day gives an occurrence that has already expired.
        int id = Database.addUserChallenge(name, pt, "", "Ann", rec, dow, dom);
        Database.addChallenge(Database.getUserChallenge(id), "Ann", when);
        return id;
    }

    /**
     * Keeps the current time of day; Calendar.add carries the change over month and year ends.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    /**
     * The end of c's day at 23:59:59.000, which is the expiry these tests expect for daily
     * occurrences.
     */
    private static Date end(Calendar c) {
        Calendar e = (Calendar) c.clone();
        e.set(Calendar.HOUR_OF_DAY, 23); e.set(Calendar.MINUTE, 59); e.set(Calendar.SECOND, 59); e.set(Calendar.MILLISECOND, 0);
        return e.getTime();
    }

    /**
     * Chooses by highest id, not by the stored latest flag, so isLatest can check that flag on its
     * own; returns null when the user challenge has no occurrence.
     */
    private static Challenge latestOf(int userChallengeId) {
        Challenge best = null;
        for (Challenge c : Database.getAllChallengeForChild("Ann"))
            if (c.getUserChallengeId() == userChallengeId && (best == null || c.getId() > best.getId())) best = c;
        return best;
    }

    /**
     * Compares ids, since each query hands back its own objects.
     */
    private static boolean isLatest(Challenge c) {
        for (Challenge a : Database.findChallenges("Ann", true)) if (a.getId() == c.getId()) return true;
        return false;
    }

    private static int count(int userChallengeId) {
        int n = 0;
        for (Challenge c : Database.getAllChallengeForChild("Ann")) if (c.getUserChallengeId() == userChallengeId) n++;
        return n;
    }

    @Test public void job20_addFromCatalogueOneOffWithoutPro() throws Exception {
        TestData.addChildren("Ann", "Bob");
        // Loads the built-in catalogue, whose first Educational entry this test expects to be
        // "Read a full book" at 100 points.
        Database.migrateDataToChallengeMasterDB();
        open();
        RecyclerView active = page(0);
        // Ann starts with no challenges, so any row must come from this dialog.
        assertEquals(0, active.getAdapter().getItemCount());
        Dialog list = choose(0);
        row(list.findViewById(R.id.suggestion_list), 0).findViewById(R.id.tips_layout).performClick();
        Dialog add = dlg();
        assertFalse(list.isShowing());
        assertEquals("Read a full book", text(add, R.id.name_et));
        // A catalogue name is locked; only the points and the description can change.
        assertFalse(add.findViewById(R.id.name_et).isEnabled());
        assertEquals("100", text(add, R.id.point_et));
        set(add, R.id.point_et, "150");
        set(add, R.id.description_et, "Tom Sawyer");
        save(add);
        assertFalse(add.isShowing());
        List<UserChallenge> ucs = Database.getAllUserChallengeForChild("Ann");
        assertEquals(1, ucs.size());
        assertEquals("Read a full book", ucs.get(0).getName());
        assertEquals(150, (int) ucs.get(0).getPoint());
        assertFalse(ucs.get(0).isRecurring());
        // Saving from Ann's page gives the second child, Bob, nothing.
        assertEquals(0, Database.getAllUserChallengeForChild("Bob").size());
        // Changing the points to 150 also rewrote the catalogue entry, which was 100.
        assertEquals(150, (int) Database.findMasterChallengesForCategory("Educational").get(0).getPoint());
        Challenge c = Database.getAllChallengeForChild("Ann").get(0);
        // A one-off occurrence has no expiry date and interval 0.
        assertNull(c.getExpiryDate());
        assertEquals(0, (int) c.getInterval());
        // Right after saving the list has no row yet; it appears only after the delay.
        assertEquals(0, active.getChildCount());
        wait500();
        assertEquals(1, active.getChildCount());
        View r = row(active, 0);
        assertEquals("Read a full book", text(r, R.id.gift_title));
        assertEquals("Tom Sawyer", text(r, R.id.gift_body));
        assertEquals(View.GONE, r.findViewById(R.id.recurring_indicator).getVisibility());
    }

    @Test public void job20_createOwnChecksAndOtherCategory() throws Exception {
        open();
        Dialog add = choose(1);
        // The create dialog opens over the selection list, which stays visible as the
        // second-to-last shown dialog.
        Dialog list = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(list.isShowing());
        // Validation runs in order: empty fields, then points above zero, then at least one child
        // selected.
        assertEquals(str(R.string.some_fields_are_empty), save(add));
        set(add, R.id.name_et, "Feed the cat");
        assertEquals(str(R.string.some_fields_are_empty), save(add));
        set(add, R.id.point_et, "0");
        assertEquals(str(R.string.points_should_be_greater), save(add));
        set(add, R.id.point_et, "20");
        // Ann is row 0 and starts selected; the first click clears her, and the second selects her
        // again.
        View kid = row(add.findViewById(R.id.recyclerview), 0).findViewById(R.id.child_image);
        kid.performClick();
        assertEquals(str(R.string.should_select_atleast_one_child), save(add));
        // None of the refused saves stored anything.
        assertEquals(0, Database.getAllUserChallengeForChild("Ann").size());
        kid.performClick();
        save(add);
        assertFalse(add.isShowing());
        // A successful save closes both the create dialog and the list beneath it.
        assertFalse(list.isShowing());
        UserChallenge uc = Database.getAllUserChallengeForChild("Ann").get(0);
        assertEquals("Feed the cat", uc.getName());
        assertEquals(20, (int) uc.getPoint());
        // A challenge made from scratch is also put into the catalogue under Other. It is the only
        // entry there because this test never loads the built-in catalogue.
        MasterChallenge m = Database.findMasterChallengesForCategory("Other").get(0);
        assertEquals("Feed the cat", m.getName());
        assertEquals(20, (int) m.getPoint());
        assertEquals(1, Database.findMasterChallenges().size());
    }

    @Test public void job20_recurringNeedsPro() throws Exception {
        open();
        Dialog add = choose(1);
        set(add, R.id.name_et, "Brush teeth");
        set(add, R.id.point_et, "5");
        ((CheckBox) add.findViewById(R.id.recurring)).setChecked(true);
        // Without pro, saving a recurring challenge opens BuyProActivity with intent-type
        // "challenge", keeps the dialog open and stores nothing.
        save(add);
        Intent buy = shadowOf(act).getNextStartedActivity();
        assertEquals(BuyProActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("challenge", buy.getStringExtra("intent-type"));
        assertTrue(add.isShowing());
        assertEquals(0, Database.getAllUserChallengeForChild("Ann").size());
        TestData.setPro(true);
        Spinner interval = add.findViewById(R.id.interval);
        // Selects interval 1 and then back to 0, idling and laying out the latest dialog after
        // each pick; in the end neither a weekday nor a month day is set.
        for (int p : new int[]{1, 0}) { interval.setSelection(p); dlg(); dlg(); }
        save(add);
        assertFalse(add.isShowing());
        UserChallenge uc = Database.getAllUserChallengeForChild("Ann").get(0);
        assertTrue(uc.isRecurring());
        assertEquals(-1, (int) uc.getDayOfWeek());
        assertEquals(-1, (int) uc.getDayOfMonth());
        Challenge c = latestOf(uc.getId());
        // A daily occurrence made today ends tonight, carries the latest flag and has interval 1.
        assertEquals(end(day(0)), c.getExpiryDate());
        assertTrue(isLatest(c));
        assertEquals(1, (int) c.getInterval());
    }

    @Test public void job21_manageCatalogue() throws Exception {
        Database.migrateDataToChallengeMasterDB();
        open();
        Dialog list = choose(0);
        // Edit mode reveals the add control and the done control.
        list.findViewById(R.id.edit_text).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_new_item).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.done_text).getVisibility());
        // The responsibility tab switches the list to Activities, and the new-entry dialog
        // preselects that category.
        list.findViewById(R.id.responsibility).performClick();
        assertEquals("Activities", text(list, R.id.category_text));
        list.findViewById(R.id.add_new_item).performClick();
        Dialog m = dlg();
        Spinner sp = m.findViewById(R.id.category_spinner);
        assertEquals("Activities", sp.getSelectedItem());
        assertEquals(str(R.string.some_fields_are_empty), save(m));
        set(m, R.id.name_et, "Bake bread");
        set(m, R.id.point_et, "0");
        assertEquals(str(R.string.points_should_be_greater), save(m));
        set(m, R.id.point_et, "40");
        // Position 3 of the category spinner is Other, as the lookup below confirms.
        sp.setSelection(3);
        save(m);
        assertFalse(m.isShowing());
        List<MasterChallenge> other = Database.findMasterChallengesForCategory("Other");
        // A new entry is read from the end of its category's list.
        MasterChallenge added = other.get(other.size() - 1);
        assertEquals("Bake bread", added.getName());
        assertEquals(40, (int) added.getPoint());

        int n = Database.findMasterChallengesForCategory("Activities").size();
        String first = Database.findMasterChallengesForCategory("Activities").get(0).getName();
        RecyclerView rv = list.findViewById(R.id.suggestion_list);
        // In edit mode, tapping an entry opens an editor that has a delete button.
        row(rv, 0).findViewById(R.id.tips_layout).performClick();
        Dialog e = dlg();
        assertEquals(first, text(e, R.id.name_et));
        e.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first; the positive button removes the entry and closes the
        // editor.
        alert(R.string.delete_task_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(e.isShowing());
        assertEquals(n - 1, Database.findMasterChallengesForCategory("Activities").size());
        wait500();
        // After the delay, row 0 shows the entry that is now first in Activities.
        assertEquals(Database.findMasterChallengesForCategory("Activities").get(0).getName(), text(row(rv, 0), R.id.tv_name));
    }

    @Test public void job22_viewEditDelete() throws Exception {
        TestData.addChildren("Ann");
        // Weekly on Monday, with its first occurrence made today.
        int weekly = add("Walk the dog", 10, true, Calendar.MONDAY, -1, day(0));
        int once = add("Tidy room", 30, false, -1, -1, day(0));
        open();
        RecyclerView rv = page(0);
        // The one-off is row 0 and the weekly one row 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        View w = row(rv, 1);
        assertEquals("Walk the dog", text(w, R.id.gift_title));
        assertEquals(str(R.string.weekly), text(w, R.id.recurring_indicator));
        // A recurring row shows the valid-till line with its expiry.
        assertEquals(str(R.string.valid_till), text(w, R.id.expiry_on));
        assertEquals(View.VISIBLE, w.findViewById(R.id.expiry_layout).getVisibility());

        row(rv, 0).findViewById(R.id.options).performClick();
        menu(R.id.edit);
        Dialog e = dlg();
        assertEquals("Tidy room", text(e, R.id.name_et));
        // Editing locks the name and the recurring flag, so only the points and the description
        // can change.
        assertFalse(e.findViewById(R.id.name_et).isEnabled());
        assertFalse(e.findViewById(R.id.recurring).isEnabled());
        set(e, R.id.point_et, "45");
        set(e, R.id.description_et, "Under the bed");
        save(e);
        assertFalse(e.isShowing());
        assertEquals(45, (int) Database.getUserChallenge(once).getPoint());
        // The edited description shows in the row at once, with no delay.
        assertEquals("Under the bed", text(row(rv, 0), R.id.gift_body));

        row(rv, 1).findViewById(R.id.options).performClick();
        menu(R.id.delete);
        // A recurring challenge gets its own delete message and a Confirm button. Confirming
        // removes the user challenge together with every occurrence.
        AlertDialog a = alert(R.string.delete_recurring_challenge_message);
        assertEquals(str(R.string.confirm), a.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Database.getUserChallenge(weekly));
        assertEquals(0, count(weekly));
        wait500();
        // One row is left after the delay.
        assertEquals(1, rv.getChildCount());
    }

    @Test public void job23_markAccomplished() throws Exception {
        TestData.addChildren("Ann");
        int id = add("Read", 25, true, -1, -1, day(0));
        open();
        RecyclerView rv = page(0);
        // Accomplishing adds a "challenge" Points row for 25 and raises both the total and the
        // happy points by 25. It also shows a toast and marks the occurrence with a time.
        row(rv, 0).findViewById(R.id.accomplish_button).performClick();
        idle();
        Points p = Database.getPointListForChild("Ann").get(0);
        assertEquals("challenge", p.getType());
        assertEquals(25, p.getPoint());
        assertEquals("Accomplished challenge \"Read\"", p.getNote());
        Child c = Database.getChild("Ann");
        assertEquals(25, (int) c.getTotalPoints());
        assertEquals(25, (int) c.getHappyPoints());
        assertEquals(str(R.string.challenge_accomplished_message), ShadowToast.getTextOfLatestToast());
        Challenge ch = latestOf(id);
        assertTrue(ch.isAccomplished());
        assertNotNull(ch.getAccomplishedTime());
        // Read the row again: the accomplish button is hidden and both redeem layouts are shown.
        View r = row(rv, 0);
        assertEquals(View.GONE, r.findViewById(R.id.accomplish_button).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.redeem_layout).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.redeem_layout1).getVisibility());
    }

    @Test public void job24_clearExpired() throws Exception {
        TestData.addChildren("Ann");
        // Three daily challenges, whose first occurrences were made three days ago, two days ago
        // and today.
        int older = add("Older", 5, true, -1, -1, day(-3));
        int old = add("Old", 5, true, -1, -1, day(-2));
        int now = add("Current", 5, true, -1, -1, day(0));
        open();
        RecyclerView rv = page(1);
        assertEquals(3, rv.getAdapter().getItemCount());
        View r = row(rv, 1);
        assertEquals("Old", text(r, R.id.gift_title));
        r.findViewById(R.id.options).performClick();
        // Clear from a row's menu deletes that occurrence at once, with no confirmation.
        menu(R.id.clear);
        assertEquals(0, count(old));
        wait500();
        assertEquals(2, rv.getChildCount());
        // clear_all on the first row asks first. Then it deletes Older's occurrence and keeps the
        // one made today.
        row(rv, 0).findViewById(R.id.clear_all).performClick();
        alert(R.string.clear_pending_challenge_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count(older));
        assertEquals(1, count(now));
        wait500();
        assertEquals(0, rv.getChildCount());
    }

    /**
     * Builds an unsaved recurring UserChallenge with id 7 and makes an occurrence at 10:30:15 on
     * the given date. Month m counts from 0. Each call adds another occurrence of id 7, so
     * latestOf returns this call's occurrence.
     */
    private static Date expiry(int dow, int dom, int y, int m, int d) {
        UserChallenge u = new UserChallenge();
        u.setId(7); u.setRecurring(true); u.setDayOfWeek(dow); u.setDayOfMonth(dom);
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, 10, 30, 15);
        Database.addChallenge(u, "Ann", c);
        return latestOf(7).getExpiryDate();
    }

    /**
     * 23:59:59.000 on that date; month m counts from 0, as in Calendar.
     */
    private static Date at(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, 23, 59, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test public void addChallengeExpiryDates() {
        // 2024-06-05 is a Wednesday.
        assertEquals(at(2024, 5, 5), expiry(-1, -1, 2024, 5, 5));
        // The next Friday is the 7th, so it ends on Thursday the 6th; the line above shows that
        // with no day set it ends the same night.
        assertEquals(at(2024, 5, 6), expiry(Calendar.FRIDAY, -1, 2024, 5, 5));
        // The same weekday counts as next week, so Wednesday ends on Tuesday the 11th, not today.
        assertEquals(at(2024, 5, 11), expiry(Calendar.WEDNESDAY, -1, 2024, 5, 5));
        // Sunday the 9th comes next, so it ends on Saturday the 8th.
        assertEquals(at(2024, 5, 8), expiry(Calendar.SUNDAY, -1, 2024, 5, 5));
        // Day 10 is still ahead in June, so it ends on the 9th.
        assertEquals(at(2024, 5, 9), expiry(-1, 10, 2024, 5, 5));
        // Day 5 is today, so the next one is 5 July and the occurrence ends on 4 July (month 6).
        assertEquals(at(2024, 6, 4), expiry(-1, 5, 2024, 5, 5));
        // From 20 December, day 3 falls in January, so it ends on 2 January 2025 and crosses the
        // year.
        assertEquals(at(2025, 0, 2), expiry(-1, 3, 2024, 11, 20));
        // The occurrence tied to a day of month is stored with interval 3.
        assertEquals(3, (int) latestOf(7).getInterval());
    }

    /**
     * Day of year and year, the pair that Preferences.getDay and Database.getDate return.
     */
    private static int[] doy(Calendar c) { return new int[]{c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.YEAR)}; }

    @Test public void b1_processChallenges() {
        // Daily, with its only occurrence made three days ago.
        int daily = add("Daily", 5, true, -1, -1, day(-3));
        Calendar other = day(1);
        // Weekly on tomorrow's weekday, started ten days ago.
        int weekly = add("Weekly", 5, true, other.get(Calendar.DAY_OF_WEEK), -1, day(-10));
        // The first pass stores today in both Preferences and Database; the daily challenge still
        // has one occurrence afterwards.
        Utils.processChallenges(ctx());
        assertArrayEquals(doy(day(0)), Preferences.getDay(ctx()));
        assertArrayEquals(doy(day(0)), Database.getDate());
        assertEquals(1, count(daily));

        Calendar y = day(-1);
        // Pretends the last pass ran yesterday, so the next pass covers exactly one day.
        Preferences.storeDay(ctx(), y.get(Calendar.DAY_OF_YEAR), y.get(Calendar.YEAR));
        // Both a weekday and a day of month: its instance keeps no expiry date, so none follows.
        int both = add("Both", 5, true, day(0).get(Calendar.DAY_OF_WEEK), day(0).get(Calendar.DAY_OF_MONTH), day(-1));
        Challenge before = latestOf(daily);
        // One day on, the daily challenge gets a second occurrence that takes the latest flag and
        // ends tonight. Neither the weekly challenge nor Both gains one.
        Utils.processChallenges(ctx());
        assertEquals(1, count(both));
        assertEquals(2, count(daily));
        assertFalse(isLatest(before));
        assertTrue(isLatest(latestOf(daily)));
        assertEquals(end(day(0)), latestOf(daily).getExpiryDate());
        assertEquals(1, count(weekly));
        // A second pass on the same day creates nothing more.
        Utils.processChallenges(ctx());
        assertEquals(2, count(daily));

        // Started forty days ago, to test catching up.
        int caught = add("Catch", 5, true, -1, -1, day(-40));
        Preferences.storeDay(ctx(), -1, day(0).get(Calendar.YEAR));
        // A stored day of -1 makes the pass catch up over the last 32 days only. The first new
        // occurrence ends 31 days ago, and the rest follow one per day through today, giving 33
        // with the original. Daily, already current for today, stays at 2.
        Utils.processChallenges(ctx());
        assertEquals(33, count(caught));
        assertEquals(end(day(-31)), firstNew(caught));
        assertEquals(2, count(daily));
        assertArrayEquals(doy(day(0)), Preferences.getDay(ctx()));
    }

    /**
     * The new occurrence with the lowest id, skipping the original whose expiry is forty days ago;
     * the expiry must not be null.
     */
    private static Date firstNew(int id) {
        Challenge best = null;
        for (Challenge c : Database.getAllChallengeForChild("Ann"))
            if (c.getUserChallengeId() == id && c.getExpiryDate().after(end(day(-40))) && (best == null || c.getId() < best.getId())) best = c;
        return best.getExpiryDate();
    }

    /**
     * Today, Once and Week count as active, while Gone expired two days ago and Done is
     * accomplished, so 3. Only Today ends tonight, so 1 is expiring: Once has no expiry, and Week
     * ends the day before next week's same weekday.
     */
    @Test public void activeAndExpiringCounts() throws Exception {
        TestData.addChildren("Ann");
        add("Today", 5, true, -1, -1, day(0));
        add("Once", 5, false, -1, -1, day(0));
        add("Week", 5, true, day(0).get(Calendar.DAY_OF_WEEK), -1, day(0));
        add("Gone", 5, true, -1, -1, day(-2));
        Database.challengeAccomplished(latestOf(add("Done", 5, false, -1, -1, day(0))).getId());
        assertEquals(3, Database.allActiveChallengeCount("Ann"));
        assertEquals(1, Database.expiringChallengeCount("Ann"));
        // MainActivity shows the same two counts as text.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("3", ((TextView) m.findViewById(R.id.all_challenges_count)).getText().toString());
        assertEquals("1", ((TextView) m.findViewById(R.id.expiring_today_count)).getText().toString());
    }
}
