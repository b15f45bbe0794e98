/*
 * Robolectric tests that drive DetailActivity through point redemption, the share card that
 * follows, the wishlist and a redeem with a cropped photo, checking both the stored records and
 * the shown text. Each test starts through open(), which seeds the children, sets Ann's total and
 * builds the activity on a chosen page. The helpers act on the view tree and then drain the main
 * looper, so that posted work has finished before the asserts read the static Database. Wishlist
 * rows only exist after list() forces a measure and layout.
 */
package com.sellarel.sellarel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.activities.BuyProActivity;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.yalantis.ucrop.UCropActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishRedeemTest {

    /**
     * Children are added only when none exist, so toShare can call this three times in one test
     * without duplicating Ann and Bob. The total is set, not added: setting -5 and then 50 later
     * lets exactly 50 be redeemed, leaving 0.
     */
    private DetailActivity open(String page, int total) throws Exception {
        if (Database.getExistingChildCount() == 0) TestData.addChildren("Ann", "Bob");
        Database.updateTotalPoint(Database.getChild("Ann"), total);
        Intent i = new Intent(TestData.context(), DetailActivity.class)
                .putExtra("target-page", page).putExtra("child-name", "Ann");
        // setup() takes the activity through create, start and resume, and idle() then runs
        // whatever those steps posted.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        idle();
        return a;
    }

    /**
     * Runs only the tasks already due on the main looper; delayed tasks need idleFor, as used
     * after toShare and after saving a wish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after each click lets the click's posted effects, such as page switches, land before
     * the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Unlike click, this does not idle; the new text matters only once a following click reads it.
     */
    private static void set(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String str(int id) {
        return TestData.context().getString(id);
    }

    /**
     * The fixed 1000 by 4000 measure and layout make the RecyclerView bind view holders; without a
     * layout, findViewHolderForAdapterPosition finds nothing.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.wishlist_adapter);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /**
     * Lays the list out again on each call, so rows reflect the adapter's latest data; the call
     * throws if no holder is bound at pos.
     */
    private static View row(Activity a, int pos) {
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Opens the row's overflow menu, finds the ListView inside the newest popup and clicks every
     * entry whose menu item id matches, passing i as both position and id.
     */
    private static void option(View row, int itemId) {
        click(row, R.id.options);
        ListView lv = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < lv.getCount(); i++)
            if (((MenuItem) lv.getItemAtPosition(i)).getItemId() == itemId) lv.performItemClick(null, i, i);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /**
     * Fails the test unless Ann has exactly one point entry, then returns it.
     */
    private static Points onlyPoint() {
        List<Points> ps = Database.getPointListForChild("Ann");
        assertEquals(1, ps.size());
        return ps.get(0);
    }

    @Test
    public void redeemFromSettingsOpensShareCard() throws Exception {
        // Worked case: total 50, redeem 20 gives total 30 and redeem points 20, with one "redeem"
        // entry and the page switching to the share card.
        DetailActivity a = open("settings-page", 50);
        click(decor(a), R.id.redeem_container);
        assertEquals(str(R.string.redeem_points), text(decor(a), R.id.main_title));
        set(decor(a), R.id.note_text, "Toy car");
        set(decor(a), R.id.point_input, "20");
        click(decor(a), R.id.redeem_button);

        Points p = onlyPoint();
        assertEquals("redeem", p.getType());
        assertEquals(20, p.getPoint());
        assertEquals("Toy car", p.getNote());
        assertEquals(0, Database.getMasterPointCount());
        assertEquals(30, Database.getChild("Ann").getTotalPoints());
        assertEquals(20, Database.getChild("Ann").getRedeemPoints());
        assertEquals(str(R.string.share), text(decor(a), R.id.main_title));
        assertEquals("20 Points redeemed by Ann", text(decor(a), R.id.redeem_text));
        assertEquals("Toy car", text(decor(a), R.id.redeem_point_note_text));
    }

    @Test
    public void redeemChecksFromPointHistory() throws Exception {
        // Checks the warnings in turn: a missing note and whitespace-only points both count as
        // empty, 51 and "-" both report the 50 maximum, and a negative total reports a maximum of
        // 0.
        DetailActivity a = open("point-list-page", 50);
        click(decor(a), R.id.redeem_button);
        assertEquals(str(R.string.redeem_points), text(decor(a), R.id.main_title));
        View v = decor(a);
        set(v, R.id.point_input, "10");
        click(v, R.id.redeem_button);
        assertEquals(View.VISIBLE, v.findViewById(R.id.warn_text).getVisibility());
        assertEquals(str(R.string.some_fields_are_empty), text(v, R.id.warn_text));
        set(v, R.id.note_text, "Gift");
        set(v, R.id.point_input, " ");
        click(v, R.id.redeem_button);
        assertEquals(str(R.string.some_fields_are_empty), text(v, R.id.warn_text));
        set(v, R.id.point_input, "51");
        click(v, R.id.redeem_button);
        assertEquals(str(R.string.maximum_redeem_point) + " 50", text(v, R.id.warn_text));
        set(v, R.id.point_input, "-");
        click(v, R.id.redeem_button);
        assertEquals(str(R.string.maximum_redeem_point) + " 50", text(v, R.id.warn_text));
        // With the total set to -5, the asserted warning shows a maximum of 0, not -5.
        Database.updateTotalPoint(Database.getChild("Ann"), -5);
        set(v, R.id.point_input, "1");
        click(v, R.id.redeem_button);
        assertEquals(str(R.string.maximum_redeem_point) + " 0", text(v, R.id.warn_text));
        // None of the rejected attempts stored an entry or changed the redeem points.
        assertEquals(0, Database.getPointListForChild("Ann").size());
        assertEquals(0, Database.getChild("Ann").getRedeemPoints());
        Database.updateTotalPoint(Database.getChild("Ann"), 50);
        set(v, R.id.point_input, "50");
        // Redeeming exactly the whole total succeeds: the warning becomes invisible and 50 - 50
        // leaves 0.
        click(v, R.id.redeem_button);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.warn_text).getVisibility());
        assertEquals(0, Database.getChild("Ann").getTotalPoints());
        assertEquals(50, onlyPoint().getPoint());
    }

    /**
     * Redeems 5 of 50 from settings and then advances the looper clock 400 ms, so delayed tasks
     * posted on the share card run before the caller checks files or clicks.
     */
    private DetailActivity toShare() throws Exception {
        DetailActivity a = open("settings-page", 50);
        click(decor(a), R.id.redeem_container);
        set(decor(a), R.id.note_text, "Kite");
        set(decor(a), R.id.point_input, "5");
        click(decor(a), R.id.redeem_button);
        assertEquals("5 Points redeemed by Ann", text(decor(a), R.id.redeem_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return a;
    }

    @Test
    public void shareCardSharesThroughChooserOrSkips() throws Exception {
        DetailActivity a = toShare();
        // Exactly one saved picture is expected, named "Ann … .jpg", in Pictures/Sellarel; this is
        // checked only after the first toShare, as later runs add files.
        String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sellarel").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("Ann ") && saved[0].endsWith(".jpg"));
        click(decor(a), R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("share chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Sellarel "));
        assertTrue(a.isFinishing());

        // The second and third runs reuse the stored data, and open() sets Ann's total back to 50
        // each time.
        DetailActivity b = toShare();
        click(decor(b), R.id.skip_share);
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getNextStartedActivity());

        DetailActivity c = toShare();
        // Back on the share card finishes with RESULT_CANCELED.
        c.onBackPressed();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void wishlistShowsAddsEditsAndDeletes() throws Exception {
        // With pro set, the add button opens the wish dialog instead of BuyProActivity.
        TestData.setPro(true);
        Database.addWish("Bike", "", "100", "Ann");
        Database.addWish("Ball", "Red ball", "10", "Ann");
        Database.addWish("Doll", "", "5", "Ann");
        // After wishRedeemed(3), only two open wishes are listed, in ascending points order: Ball
        // (10) before Bike (100); an empty description leaves Bike's body showing its name.
        Database.wishRedeemed(3);
        DetailActivity a = open("settings-page", 20);
        click(decor(a), R.id.wishlist_container);
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("Ball", text(row(a, 0), R.id.gift_title));
        assertEquals("Red ball", text(row(a, 0), R.id.gift_body));
        assertEquals("Bike", text(row(a, 1), R.id.gift_body));

        click(decor(a), R.id.add_Wish_button);
        Dialog d = ShadowDialog.getLatestDialog();
        View dv = d.getWindow().getDecorView();
        // Dialog checks in order: all empty, then points of 0, then no child selected; each keeps
        // the dialog open.
        click(dv, R.id.save);
        assertEquals(str(R.string.some_fields_are_empty), text(dv, R.id.pin_warn_text));
        set(dv, R.id.name_et, "Kite");
        set(dv, R.id.point_et, "0");
        click(dv, R.id.save);
        assertEquals(str(R.string.points_should_be_greater), text(dv, R.id.pin_warn_text));
        set(dv, R.id.point_et, "15");
        RecyclerView kids = dv.findViewById(R.id.recyclerview);
        // measure(0, 0) uses unspecified sizes, and the 1000 by 200 layout then binds the child
        // holders so their images can be tapped.
        kids.measure(0, 0);
        kids.layout(0, 0, 1000, 200);
        // The child at position 0 starts selected, so this first tap deselects it and the save
        // reports that no child is chosen.
        kids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_image).performClick();
        click(dv, R.id.save);
        assertEquals(str(R.string.should_select_atleast_one_child), text(dv, R.id.pin_warn_text));
        assertTrue(d.isShowing());
        assertEquals(0, Database.findWishListItems("Bob", false).size());
        kids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_image).performClick();
        // Selecting both children saves the wish for each of them; Bob's single open wish proves
        // the second child was included.
        kids.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.child_image).performClick();
        click(dv, R.id.save);
        assertFalse(d.isShowing());
        assertEquals(1, Database.findWishListItems("Bob", false).size());
        // The list only shows the new wish after 400 ms of looper time; Kite at 15 points sorts
        // between Ball and Bike.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Kite", text(row(a, 1), R.id.gift_title));

        option(row(a, 1), R.id.edit);
        View ev = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Kite", text(ev, R.id.name_et));
        set(ev, R.id.point_et, " 200 ");
        click(ev, R.id.save);
        // Index 2 relies on Ann's open wishes coming back as Bike, Ball, Kite.
        Wish kite = Database.findWishListItems("Ann", false).get(2);
        assertEquals("Kite", kite.getName());
        assertEquals(200, kite.getPoint());
        // At 200 points Kite moves past Bike to the last row.
        assertEquals("Kite", text(row(a, 2), R.id.gift_title));

        option(row(a, 0), R.id.delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; the positive button removes Ball, leaving two
        // rows.
        assertEquals(str(R.string.delete_wish), text(confirm.getWindow().getDecorView(), R.id.alertTitle));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("Bike", text(row(a, 0), R.id.gift_title));
    }

    @Test
    public void addingWishNeedsPro() throws Exception {
        // Without pro, the add button starts BuyProActivity with intent-type "wish-list", and no
        // wish dialog is showing.
        DetailActivity a = open("Wish-list-page", 0);
        click(decor(a), R.id.add_Wish_button);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyProActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wish-list", next.getStringExtra("intent-type"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redeemAffordableWish() throws Exception {
        Database.addWish("Bike", "", "100", "Ann");
        Database.addWish("Ball", "", "30", "Ann");
        DetailActivity a = open("Wish-list-page", 40);
        // With 40 points, only Ball (30) shows the extra redeem layout; Bike (100) hides it.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.extra_gift_layout).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.extra_gift_layout).getVisibility());
        click(row(a, 0), R.id.redeem_button);

        View v = decor(a);
        assertEquals(str(R.string.redeem_wish), text(v, R.id.main_title));
        // The redeem form is prefilled with the wish's points, which cannot be edited, and it
        // hides the note field.
        assertEquals("30", text(v, R.id.point_input));
        assertFalse(v.findViewById(R.id.point_input).isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.note_text).getVisibility());
        assertEquals("Ball", text(v, R.id.wish_item_name));
        assertEquals(str(R.string.redeeming_wish_list_item), text(v, R.id.subtitle_redeem));
        click(v, R.id.redeem_button);

        // Redeeming moves Ball to the redeemed list, leaving Bike open; the total drops 40 - 30 =
        // 10 and the entry gets a fixed note naming the wish.
        List<Wish> open = Database.findWishListItems("Ann", false);
        assertEquals(1, open.size());
        assertEquals("Bike", open.get(0).getName());
        assertEquals(1, Database.findWishListItems("Ann", true).size());
        assertEquals(10, Database.getChild("Ann").getTotalPoints());
        assertEquals(30, Database.getChild("Ann").getRedeemPoints());
        assertEquals("Redeemed wish list item \"Ball\"", onlyPoint().getNote());
        assertEquals("30 Points redeemed by Ann", text(v, R.id.redeem_text));
    }

    // Job 16 with a photo: picker (553) from Redeem → UCropActivity (69) → stored and shown on the Share card.
    @Test
    public void redeemWithPhotoStoresAndSharesIt() throws Exception {
        DetailActivity a = open("settings-page", 50);
        click(decor(a), R.id.redeem_container);
        click(decor(a), R.id.camera_button);
        // The camera button starts an ACTION_GET_CONTENT request; replying with a file Uri leads
        // to a UCropActivity request with code 69.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File f = new File(TestData.photo());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // UCropActivity is built and run for real, and its own result code and intent are fed back
        // to DetailActivity as the crop result.
        Activity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
        // A finished crop makes the edit_image control visible on the redeem page.
        assertEquals(View.VISIBLE, decor(a).findViewById(R.id.edit_image).getVisibility());
        set(decor(a), R.id.note_text, "Kite");
        set(decor(a), R.id.point_input, "5");
        click(decor(a), R.id.redeem_button);
        Points p = onlyPoint();
        assertEquals("redeem", p.getType());
        assertNotNull(p.getImage());
        // The stored image bytes must decode as a bitmap, and the share card must show them as a
        // BitmapDrawable.
        assertNotNull(BitmapFactory.decodeByteArray(p.getImage(), 0, p.getImage().length));
        assertEquals(str(R.string.share), text(decor(a), R.id.main_title));
        assertTrue(((ImageView) decor(a).findViewById(R.id.giftImage)).getDrawable() instanceof BitmapDrawable);
    }
}
