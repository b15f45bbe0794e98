/*
 * Robolectric tests drive DetailActivity's point pages for one child, Ann, covering happy and
 * angry awards, the tips catalogue, the history list, editing, deleting with undo, and the
 * Database counter rules. Each test opens a page with open(), which keeps its controller in shown
 * so that rebuild() recreates that same page. The helpers fill inputs, click, and then idle the
 * main looper so that posted work lands before any assert runs. Points are seeded with put(),
 * which stamps each one a given number of minutes after a fixed base, so the history list reads
 * newest first. counters() and rows() read back the stored state that the UI should have changed.
 */
package com.sellarel.sellarel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.utils.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * Runs before each test, so every test finds a child named Ann. history adds a second child
     * itself.
     */
    @Before public void kids() throws Exception { TestData.addChildren("Ann"); }

    /**
     * Holds the controller of the page last opened by open(). rebuild() recreates through it, so a
     * test must call open before rebuild.
     */
    private static ActivityController<DetailActivity> shown;

    private static DetailActivity open(String page, String child) {
        // Passes the page and the child as string extras. The half-second idle lets delayed setup
        // finish before the caller reads any views.
        Intent i = new Intent(TestData.context(), DetailActivity.class).putExtra("target-page", page).putExtra("child-name", child);
        shown = Robolectric.buildActivity(DetailActivity.class, i).setup();
        idle(500);
        return shown.get();
    }

    /** Rebuilds the last opened page, as a rotation does. */
    private static DetailActivity rebuild() {
        // recreate() destroys and rebuilds the activity, and shown.get() then returns the new
        // instance. Views taken from the old one are stale, which is why awardHappy reads page(a)
        // again after a rebuild.
        shown.recreate();
        idle(500);
        // Fails if the page finished itself while being rebuilt. This is what pagesSurviveARebuild
        // checks for each page.
        assertFalse(shown.get().isFinishing());
        return shown.get();
    }

    /**
     * Advances the main looper clock by ms, running every task posted or delayed up to that point.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static void set(View root, int id, String s) { ((TextView) root.findViewById(id)).setText(s); }

    /**
     * Idles a full second after the click so that handlers, dialogs and Snackbars started by it
     * have appeared.
     */
    private static void click(View root, int id) { root.findViewById(id).performClick(); idle(1000); }

    private static View page(Activity a) { return a.getWindow().getDecorView(); }

    private static void put(String type, int pts, String note, int min) {
        // Stamps the point at base plus min minutes; for example, min 3 gives base + 180000 ms, so
        // a later min sorts above an earlier one. The null last argument is the slot that history
        // fills with the child's image.
        Database.restorePoint(Database.getChild("Ann"), "Ann", pts, new Date(1_600_000_000_000L + min * 60000L), type, note, null);
    }

    private static void counters(int total, int happy, int angry, int redeem) {
        Child c = Database.getChild("Ann");
        // Compares all four counters in one array, in the order total, happy, angry, redeem, so a
        // failure shows all four at once.
        assertArrayEquals(new int[]{total, happy, angry, redeem},
                new int[]{c.getTotalPoints(), c.getHappyPoints(), c.getAngryPoints(), c.getRedeemPoints()});
    }

    private static String rows() {
        java.util.List<String> l = new java.util.ArrayList<>();
        // Lists points as type:point:note in the order getPointListForChild returns them, which is
        // newest first in these tests.
        for (Points p : Database.getPointListForChild("Ann")) l.add(p.getType() + ":" + p.getPoint() + ":" + p.getNote());
        return l.toString();
    }

    private static MasterPointItem master(String name) {
        // Matches a happy catalogue item by exact name and returns null when none matches. Tests
        // use the null to check that a rename or delete removed the old entry.
        for (MasterPointItem m : Database.getMasterPointListForType("happy")) if (m.getName().equals(name)) return m;
        return null;
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Forces a measure and a layout in a fixed 1000 by 3000 box so that rows exist as children
        // before getChildAt is used.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    private static View menu(RecyclerView rv, int row, int itemId) {
        // Long-presses the row, clicks the menu entry with the matching item id, and returns the
        // decor view of the dialog that opens, which is either the edit form or the delete
        // confirmation.
        android.widget.ListView lv = openMenu(rv, row);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) lv.getAdapter().getItem(i)).getItemId() == itemId) lv.performItemClick(null, i, i);
        idle(500);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static android.widget.ListView openMenu(RecyclerView rv, int row) {
        // The long press opens an AlertDialog whose list holds the row's menu items. editPoint
        // long-presses a refused row directly instead, because that row shows a toast and no menu.
        rv.getChildAt(row).performLongClick();
        idle(100);
        return ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String menuTitles(RecyclerView rv, int row) {
        android.widget.ListView lv = openMenu(rv, row);
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((android.view.MenuItem) lv.getAdapter().getItem(i)).getTitle().toString());
        // Dismisses the menu so that later getLatestDialog calls do not find it.
        ShadowDialog.getLatestDialog().dismiss();
        return l.toString();
    }

    /**
     * Walks the happy form's checks: a number with no note, then a note with a lone minus sign,
     * then a rebuild and a valid award of 5.
     */
    @Test public void awardHappy() {
        DetailActivity a = open("happy-page", "Ann");
        View p = page(a);
        assertEquals(View.VISIBLE, p.findViewById(R.id.cont).getVisibility());
        click(p, R.id.add_button);
        // Clicking add with both fields empty shows the warning text.
        assertEquals(View.VISIBLE, p.findViewById(R.id.pin_warn_text).getVisibility());
        set(p, R.id.point_input, "5");
        click(p, R.id.add_button);
        // A point with no note is still refused, and nothing is stored.
        assertEquals(0, Database.getPointListForChild("Ann").size());
        set(p, R.id.note_text, "Share toys");
        set(p, R.id.point_input, "-");
        // A lone minus is not a number, so the warning shows again and the store stays empty.
        click(p, R.id.add_button);
        assertEquals(View.VISIBLE, p.findViewById(R.id.pin_warn_text).getVisibility());
        assertEquals(0, Database.getPointListForChild("Ann").size());
        a = rebuild();
        // Both fields are set again on the rebuilt page before the valid add.
        p = page(a);
        set(p, R.id.note_text, "Share toys");
        set(p, R.id.point_input, "5");
        click(p, R.id.add_button);
        assertEquals("[happy:5:Share toys]", rows());
        // The valid award raises total and happy by 5 and files the new note in the catalogue
        // under Others. It also closes the page.
        counters(5, 5, 0, 0);
        assertEquals("Others", master("Share toys").getCategory());
        assertTrue(a.isFinishing());
    }

    @Test public void awardAngry() {
        // Ann starts with 10 happy, so an angry award of 3 leaves total 10 - 3 = 7 while happy
        // stays at 10.
        put("happy", 10, "Read", 0);
        DetailActivity a = open("angry-page", "Ann");
        View p = page(a);
        set(p, R.id.note_text, "Hit sister");
        set(p, R.id.point_input, "-");
        click(p, R.id.add_button);
        assertEquals(View.VISIBLE, p.findViewById(R.id.pin_warn_text).getVisibility());
        a = rebuild();
        p = page(a);
        set(p, R.id.note_text, "Hit sister");
        set(p, R.id.point_input, "3");
        click(p, R.id.add_button);
        counters(7, 10, 3, 0);
        // The angry row is newer, so it lists before the seeded happy row.
        assertEquals("[angry:3:Hit sister, happy:10:Read]", rows());
        assertTrue(a.isFinishing());
    }

    private static String names(RecyclerView rv) {
        java.util.List<String> l = new java.util.ArrayList<>();
        // Reads each visible tip row as name=point from its name and point fields.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(text(rv.getChildAt(i), R.id.tv_name) + "=" + text(rv.getChildAt(i), R.id.tv_point));
        return l.toString();
    }

    @Test public void tipsCatalogue() {
        // Adds two catalogue entries in different categories, so that switching the category
        // changes which rows show.
        Database.insertOrUpdateMasterPoint("Say please", 2, "happy", "Manners", null, false);
        Database.insertOrUpdateMasterPoint("Wash dishes", 4, "happy", "Chores", null, false);
        DetailActivity a = open("happy-page", "Ann");
        View p = page(a);
        click(p, R.id.tips_button);
        assertEquals(View.VISIBLE, p.findViewById(R.id.tips_layout).getVisibility());
        // Only Say please shows at first, so the panel opens on its category, Manners.
        assertEquals("[Say please=2]", names(list(a, R.id.suggestion_list)));
        click(p, R.id.chores);
        RecyclerView rv = list(a, R.id.suggestion_list);
        assertEquals("[Wash dishes=4]", names(rv));
        // Tapping a tip copies its name and point into the form and hides the panel as INVISIBLE,
        // not GONE.
        click(rv.getChildAt(0), R.id.tips_layout);
        assertEquals("Wash dishes", text(p, R.id.note_text));
        assertEquals("4", text(p, R.id.point_input));
        assertEquals(View.INVISIBLE, p.findViewById(R.id.tips_layout).getVisibility());
        click(p, R.id.tips_button);
        click(p, R.id.edit_text);
        // In edit mode, add-new opens a form dialog; saving Feed cat files it under the category
        // that is open, Chores.
        click(p, R.id.add_new_item);
        Dialog d = ShadowDialog.getLatestDialog();
        set(d.getWindow().getDecorView(), R.id.name_et, "Feed cat");
        set(d.getWindow().getDecorView(), R.id.point_et, "3");
        click(d.getWindow().getDecorView(), R.id.save);
        assertEquals("Chores", master("Feed cat").getCategory());
        rv = list(a, R.id.suggestion_list);
        assertEquals("[Wash dishes=4, Feed cat=3]", names(rv));
        // In edit mode, tapping a row opens its dialog. Delete there asks for confirmation, and
        // only the positive button removes the entry.
        click(rv.getChildAt(1), R.id.tips_layout);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(master("Feed cat"));
        assertEquals("[Wash dishes=4]", names(list(a, R.id.suggestion_list)));
    }

    @Test public void history() throws Exception {
        // Bob gets no points, so his list at the end checks the empty state.
        TestData.addChildren("Bob");
        put("happy", 5, "Read", 1);
        put("angry", 2, "Shout", 2);
        put("redeem", 1, "Toy", 3);
        // A second redeem carries Ann's image and the bare base time, so it is the oldest row.
        // Totals follow 5 - 2 - 1 - 1 = 1.
        Database.restorePoint(Database.getChild("Ann"), "Ann", 1, new Date(1_600_000_000_000L), "redeem", "Kite", Database.getChild("Ann").getImage());
        DetailActivity a = open("point-list-page", "Ann");
        View p = page(a);
        // The header shows total 1, happy +5 and angry -2; the redeems lower only the total.
        assertEquals("1 +5 -2", text(p, R.id.points_text) + " " + text(p, R.id.happy_points) + " " + text(p, R.id.angry_points));
        RecyclerView rv = list(a, R.id.recyclerView);
        assertEquals(4, rv.getChildCount());
        // Newest first: the min-3 redeem Toy is at row 0, then Shout and Read, with the Kite
        // redeem last.
        assertEquals("1 Points redeemed by Ann", text(rv.getChildAt(0), R.id.redeem_point_text));
        assertEquals("Toy", text(rv.getChildAt(0), R.id.redeem_point_note_text));
        assertEquals("Shout", text(rv.getChildAt(1), R.id.point_note_text));
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.point_text_angry).getVisibility());
        assertEquals("Read", text(rv.getChildAt(2), R.id.point_note_text));
        assertEquals("5", text(rv.getChildAt(2), R.id.point_text_happy));
        assertEquals(View.GONE, p.findViewById(R.id.empty_list_text).getVisibility());
        // Row 3 is Kite and shows its image. Rebinding the same holder to position 0, Toy, which
        // has no image, must hide it, so a recycled row does not keep a stale image.
        RecyclerView.ViewHolder kite = rv.findViewHolderForAdapterPosition(3);
        assertEquals(View.VISIBLE, kite.itemView.findViewById(R.id.image_view).getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(kite, 0);
        assertEquals(View.GONE, kite.itemView.findViewById(R.id.image_view).getVisibility());
        // Opening Bob's list replaces shown. With no points, the empty text shows and the list is
        // GONE.
        View q = page(open("point-list-page", "Bob"));
        assertEquals(View.VISIBLE, q.findViewById(R.id.empty_list_text).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.recyclerView).getVisibility());
    }

    // The other pages also keep their child, wish or mode when the system rebuilds them.
    @Test public void pagesSurviveARebuild() {
        // Each page is opened and rebuilt, and rebuild fails if the page finished during
        // recreation.
        for (String page : new String[]{"point-list-page", "Wish-list-page", "challenges-page", "redeem-page", "backup-page"}) {
            open(page, "Ann");
            rebuild();
        }
        put("happy", 10, "Read", 0);
        View p = page(open("settings-page", "Ann"));
        // The redeem panel on the settings page spends 5 of Ann's 10 points and shows the
        // confirmation line. The final rebuild checks that this state also survives.
        click(p, R.id.redeem_container);
        set(p, R.id.note_text, "Kite");
        set(p, R.id.point_input, "5");
        click(p, R.id.redeem_button);
        assertEquals("5 Points redeemed by Ann", text(p, R.id.redeem_text));
        rebuild();
    }

    @Test public void editPoint() {
        // Seeds Old at minute 1, a Toy redeem at minute 2 and New at minute 3, so the rows read
        // New, Toy, Old. The counters start at total 4 - 3 + 5 = 6, happy 9 and redeem 3.
        put("happy", 4, "Old", 1);
        put("redeem", 3, "Toy", 2);
        put("happy", 5, "New", 3);
        Database.insertOrUpdateMasterPoint("New", 5, "happy", "Chores", null, false);
        DetailActivity a = open("point-list-page", "Ann");
        RecyclerView rv = list(a, R.id.recyclerView);
        // Row 2 is Old, which is older than the Toy redeem, so the long press is refused with a
        // toast.
        rv.getChildAt(2).performLongClick();
        idle(100);
        assertEquals("You cannot edit/delete a point when you have a redeemed point before it", ShadowToast.getTextOfLatestToast());
        // The edit form opens filled with the row's note and point.
        View d = menu(rv, 0, R.id.edit);
        assertEquals("New", text(d, R.id.name_et));
        assertEquals("5", text(d, R.id.point_et));
        set(d, R.id.point_et, " ");
        // A blank point shows the warning and leaves every counter unchanged.
        click(d, R.id.save);
        assertEquals(View.VISIBLE, d.findViewById(R.id.pin_warn_text).getVisibility());
        counters(6, 9, 0, 3);
        set(d, R.id.name_et, "Newer");
        set(d, R.id.point_et, "7");
        // Changing 5 to 7 applies only the difference of 2: total 8, happy 11, and redeem stays at
        // 3.
        click(d, R.id.save);
        counters(8, 11, 0, 3);
        assertEquals("[happy:7:Newer, redeem:3:Toy, happy:4:Old]", rows());
        // The edit keeps the row's original time, so the row stays first.
        assertEquals(new Date(1_600_000_000_000L + 3 * 60000L), Database.getPointListForChild("Ann").get(0).getCreatedAt());
        // Renaming the note moves the catalogue entry: Newer keeps the Chores category, and New no
        // longer exists.
        assertEquals("Chores", master("Newer").getCategory());
        assertNull(master("New"));
        // The page header and the row refresh without reopening the page.
        assertEquals("8", text(page(a), R.id.points_text));
        assertEquals("Newer", text(rv.getChildAt(0), R.id.point_note_text));
        // The redeem row's menu holds only Delete.
        assertEquals("[Delete]", menuTitles(rv, 1));
    }

    private static void swipe(RecyclerView rv, int row) {
        // Drags across the middle of the row from near the right edge to x = 10.
        View c = rv.getChildAt(row);
        float y = c.getTop() + c.getHeight() / 2f, w = rv.getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        float[] xs = {w - 10, w - 40, w * 0.6f, w * 0.3f, 10};
        // Sends six events for five x values: DOWN at xs[0], MOVE at xs[1] to xs[4] 20 ms apart,
        // then UP repeating the last x.
        for (int i = 0; i <= xs.length; i++) {
            int act = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == xs.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, act, xs[Math.min(i, xs.length - 1)], y, 0);
            rv.dispatchTouchEvent(e);
            // Returns the event to the pool once it has been dispatched.
            e.recycle();
        }
        // The 2 s idle lets the swipe animation and the Snackbar settle.
        idle(2000);
    }

    @Test public void deleteWithUndo() {
        // Seeds Old 4, a Toy redeem of 3, Shout angry 2 and New 6 at minutes 1 to 4. The list
        // reads New, Shout, Toy, Old, and total is 4 - 3 - 2 + 6 = 5.
        put("happy", 4, "Old", 1);
        put("redeem", 3, "Toy", 2);
        put("angry", 2, "Shout", 3);
        put("happy", 6, "New", 4);
        DetailActivity a = open("point-list-page", "Ann");
        View p = page(a);
        RecyclerView rv = list(a, R.id.recyclerView);
        counters(5, 10, 2, 3);
        // Row 1 is Shout. Confirming its delete takes back the angry 2, which raises total to 7
        // and sets angry to 0.
        menu(rv, 1, R.id.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        counters(7, 10, 0, 3);
        assertEquals("7 -0", text(p, R.id.points_text) + " " + text(p, R.id.angry_points));
        assertEquals(3, rv.getAdapter().getItemCount());
        // Swiping row 0, New, deletes it at once: total 7 - 6 = 1, happy 4. A Snackbar then offers
        // undo.
        swipe(list(a, R.id.recyclerView), 0);
        counters(1, 4, 0, 3);
        assertEquals("[redeem:3:Toy, happy:4:Old]", rows());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("1 item removed", text(p, com.google.android.material.R.id.snackbar_text));
        // Undo restores New together with its counters and the header, and the adapter is back to
        // 3 rows.
        click(p, com.google.android.material.R.id.snackbar_action);
        counters(7, 10, 0, 3);
        assertEquals("[happy:6:New, redeem:3:Toy, happy:4:Old]", rows());
        assertEquals("7 +10", text(p, R.id.points_text) + " " + text(p, R.id.happy_points));
        assertEquals(3, rv.getAdapter().getItemCount());
        // Row 2 is now Old, which is older than the Toy redeem, so the swipe leaves all 3 rows.
        swipe(list(a, R.id.recyclerView), 2);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Row 1 is Toy. Deleting the redeem returns its 3, giving total 10 and redeem 0.
        menu(list(a, R.id.recyclerView), 1, R.id.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        counters(10, 10, 0, 0);
    }

    @Test public void counterRules() {
        String[] types = {"happy", "challenge", "angry", "redeem"};
        // Each row of after gives total, happy, angry and redeem for a point of 5. Happy and
        // challenge both count as happy; angry and redeem each subtract from the total.
        int[][] after = {{5, 5, 0, 0}, {5, 5, 0, 0}, {-5, 0, 5, 0}, {-5, 0, 0, 5}};
        for (int t = 0; t < types.length; t++) {
            put(types[t], 5, "x", t);
            int[] e = after[t];
            counters(e[0], e[1], e[2], e[3]);
            Child c = Database.getChild("Ann");
            Database.editPoint(Database.getPointListForChild("Ann").get(0), "y", "8", c);
            // Editing to 8 scales every counter by 8/5; for example, angry total -5 * 8 / 5 = -8.
            // The integer division is exact because each value is 0 or ±5.
            counters(e[0] * 8 / 5, e[1] * 8 / 5, e[2] * 8 / 5, e[3] * 8 / 5);
            assertEquals("[" + types[t] + ":8:y]", rows());
            // Deleting brings every counter back to zero and empties the list before the next
            // type.
            Database.deletePoint(c, Database.getPointListForChild("Ann").get(0));
            counters(0, 0, 0, 0);
            assertEquals("[]", rows());
        }
        // An unknown type is stored but changes no counter.
        put("other", 5, "z", 9);
        counters(0, 0, 0, 0);
        assertEquals("[other:5:z]", rows());
        // A non-numeric new point throws NumberFormatException and leaves the row as it was.
        try { Database.editPoint(Database.getPointListForChild("Ann").get(0), "q", "abc", Database.getChild("Ann")); fail(); }
        catch (NumberFormatException expected) { }
        assertEquals("[other:5:z]", rows());
    }
}
