/*
 * Robolectric tests that drive the app's child flows end to end: adding a first or further child
 * with a picked and cropped photo, picking a child, renaming or re-photographing one, deleting one
 * and resetting points. Each test seeds data through TestData and Database, builds MainActivity or
 * DetailActivity, clicks views and drains the main looper after every step. It then checks the
 * Database together with the started intents, dialogs, toasts and HOME's pager. The field sent
 * ties fromHome to backHome, so each backHome must follow the fromHome that opened the same
 * DetailActivity on this test instance.
 */
package com.sellarel.sellarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sellarel.sellarel.activities.BuyProActivity;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    /**
     * Runs the work queued on the main looper, so posted UI changes such as shown dialogs,
     * refreshed titles or started intents exist before the next assertion reads them.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Each click drains the looper at once, so callers can assert on its effects right away.
     */
    private static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    private static String text(Activity a, int id) { return text(a.findViewById(id)); }

    private static String str(int id) { return TestData.context().getString(id); }

    /**
     * Sets the field's text directly, with no key events; the next add_child click reads it from
     * there.
     */
    private static void type(Activity a, String name) { ((TextView) a.findViewById(R.id.child_name)).setText(name); }

    /**
     * Returns null when the warning view is hidden, so assertNull(warn(a)) means no warning is
     * shown, even if stale text is still in the view.
     */
    private static String warn(Activity a) {
        View w = a.findViewById(R.id.pin_warn_text);
        return w.getVisibility() == View.VISIBLE ? text(w) : null;
    }

    /** Glide loads off the main thread; let it land. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds, draining the looper each
        // round; it returns quietly on timeout, so callers that depend on the result assert it
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(10); }
    }

    private static MainActivity home() {
        // setup() takes the activity through create, start, resume and visible, so HOME has built
        // its pager before it is returned.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    private static DetailActivity detail(String page, String child) {
        // Starts DetailActivity directly with no calling activity, so any result it sets reaches
        // nobody; child-name is added only when given.
        Intent i = new Intent(TestData.context(), DetailActivity.class).putExtra("target-page", page);
        if (child != null) i.putExtra("child-name", child);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        idle();
        return d;
    }

    /**
     * Last request that HOME launched through fromHome; backHome replays its intent so HOME gets
     * the result under the same request code.
     */
    private IntentForResult sent;

    /** HOME button → DetailActivity started for result, as MainActivity does. */
    private DetailActivity fromHome(MainActivity m, int button) {
        click(m, button);
        sent = shadowOf(m).getNextStartedActivityForResult();
        // MainActivity is expected to use request code 500 for its menu and settings pages; a
        // different code fails here.
        assertEquals(500, sent.requestCode);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, sent.intent).setup().get();
        // Registers HOME as caller, as Android would for startActivityForResult, so the detail
        // page's setResult and finish act as they would in the app.
        shadowOf(d).setCallingActivity(m.getComponentName());
        idle();
        return d;
    }

    /** Feeds the finished DetailActivity's result back to HOME (home refresh). */
    private void backHome(MainActivity m, DetailActivity d) {
        assertTrue(d.isFinishing());
        // Delivers the finished page's result code and data to HOME's onActivityResult, which is
        // what makes HOME refresh or redirect.
        shadowOf(m).receiveResult(sent.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        idle();
    }

    /** A 20x10 JPEG, so the 1:1 crop shows as width 10. */
    private static Uri wide() throws Exception {
        File f = new File(TestData.context().getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 20x10 source makes a square crop come out 10 pixels on each side, which the tests
            // check to prove the crop ran.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** image_picker to the fragment → UCropActivity (69) → DetailActivity.onActivityResult. */
    private static void pickPhoto(DetailActivity a) throws Exception {
        // The picker button is hidden once a photo is shown, so a second pick goes through
        // edit_image instead.
        click(a, a.findViewById(R.id.image_picker).getVisibility() == View.VISIBLE ? R.id.image_picker : R.id.edit_image);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Hands the GET_CONTENT result straight to the add-child fragment with code 553 and the
        // test JPEG's URI; the fragment is then expected to launch UCrop.
        a.getSupportFragmentManager().findFragmentByTag("add-child").onActivityResult(553, Activity.RESULT_OK,
                new Intent().setData(wide()));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // UCropActivity runs for real here and has already set RESULT_OK by the end of setup, so
        // no user input is needed.
        Activity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        ImageView img = a.findViewById(R.id.image_child);
        settle(() -> img.getDrawable() != null);
        assertNotNull(img.getDrawable());
        // A shown photo must hide the picker button.
        assertEquals(View.GONE, a.findViewById(R.id.image_picker).getVisibility());
    }

    private static AlertDialog dialog() {
        // The cast requires the app to show the androidx AlertDialog; a framework dialog would
        // fail it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; label 0 skips the button text check, used
     * where the text has already been checked once.
     */
    private static void press(AlertDialog d, int which, String title, String message, int label) {
        assertEquals(title, text(d.findViewById(androidx.appcompat.R.id.alertTitle)));
        assertEquals(message, text(d.findViewById(android.R.id.message)));
        if (label != 0) assertEquals(str(label), d.getButton(which).getText().toString());
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Seeds exactly one point, wish, user challenge and dated challenge for the child, plus
     * counters total 5, happy 7, angry 2 and redeem 1, so assertData(name, 1) holds right after.
     */
    private static void addData(String name) {
        Database.addPoint(name, 5, "happy", "Tidy " + name, null);
        Database.addWish("Toy", "", "10", name);
        int id = Database.addUserChallenge("Read", 3, "", name, false, -1, -1);
        // The dated challenge is built from the stored user challenge by the id that
        // addUserChallenge returned.
        Database.addChallenge(Database.getUserChallenge(id), name, Calendar.getInstance());
        Child c = Database.getChild(name);
        Database.updateTotalPoint(c, 5);
        Database.updateHappyPoint(c, 7);
        Database.updateAngryPoint(c, 2);
        Database.updateRedeemPoint(c, 1);
    }

    /**
     * Checks that each of the four per-child lists holds exactly n entries; n = 0 proves that
     * deleting or resetting removed them.
     */
    private static void assertData(String name, int n) {
        assertEquals(n, Database.getPointListForChild(name).size());
        assertEquals(n, Database.getWishListForChild(name).size());
        assertEquals(n, Database.getAllChallengeForChild(name).size());
        assertEquals(n, Database.getAllUserChallengeForChild(name).size());
    }

    // Job 5: first child from add-child-page, with a picked and cropped photo.
    @Test
    public void addFirstChildWithPhoto() throws Exception {
        DetailActivity a = detail("add-child-page", null);
        // With no child stored, the add-child page offers no way back.
        assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
        pickPhoto(a);
        type(a, "Ann");
        click(a, R.id.add_child);
        Child c = Database.getChild("Ann");
        assertNotNull(c);
        // 20x10 source, square crop: height 10 and width 10.
        assertEquals(10, BitmapFactory.decodeByteArray(c.getImage(), 0, c.getImage().length).getHeight());
        assertEquals(10, BitmapFactory.decodeByteArray(c.getImage(), 0, c.getImage().length).getWidth());
        // A new child starts with all four counters at 0.
        assertEquals(0, c.getTotalPoints() + c.getHappyPoints() + c.getAngryPoints() + c.getRedeemPoints());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add-child", next.getStringExtra("context"));
        assertTrue(a.isFinishing());
    }

    // Job 5 checks: blank name, no image, duplicate (exact, case-sensitive, trimmed).
    @Test
    public void addChildChecks() throws Exception {
        TestData.addChildren("Ann");
        DetailActivity a = detail("add-child-page", null);
        // A name of only spaces counts as blank; the name is checked before the photo, since no
        // photo is picked yet here.
        type(a, "   ");
        click(a, R.id.add_child);
        assertEquals(str(R.string.name_missing), warn(a));
        type(a, "Bob");
        click(a, R.id.add_child);
        assertEquals(str(R.string.image_missing), warn(a));
        pickPhoto(a);
        // Surrounding spaces are trimmed, so " Ann " clashes with the stored Ann, nothing is saved
        // and the page stays open.
        type(a, " Ann ");
        click(a, R.id.add_child);
        assertEquals(str(R.string.already_added_child_name), warn(a));
        assertEquals(1, Database.getChilds().size());
        assertFalse(a.isFinishing());
        // "ann" differs in case only and is accepted.
        type(a, "ann");
        click(a, R.id.add_child);
        assertNull(warn(a));
        assertNotNull(Database.getChild("ann"));
    }

    // Job 5 via MENU: non-pro gets BuyPro(add-sellarel); pro adds and HOME jumps to the new last page.
    @Test
    public void furtherChildFromMenu() throws Exception {
        TestData.addChildren("Ann");
        MainActivity m = home();
        // home_button opens the menu page as a DetailActivity started for result.
        DetailActivity d = fromHome(m, R.id.home_button);
        click(d, R.id.add_sellarel_container);
        Intent buy = shadowOf(d).getNextStartedActivity();
        assertEquals(BuyProActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("add-sellarel", buy.getStringExtra("intent-type"));
        // A non-pro user gets BuyPro instead of the add-child form.
        assertNull(d.getSupportFragmentManager().findFragmentByTag("add-child"));

        TestData.setPro(true);
        // A second fromHome replaces sent, so the later backHome answers this request.
        d = fromHome(m, R.id.home_button);
        click(d, R.id.add_sellarel_container);
        pickPhoto(d);
        type(d, "Bob");
        click(d, R.id.add_child);
        assertEquals(2, Database.getChilds().size());
        backHome(m, d);
        assertEquals(2, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount());
        // After adding, HOME's pager has one page per child and shows the new last page (index 1
        // of 2).
        assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Bob", text(m, R.id.main_title));
    }

    // Job 6: child-selection lists the children; a tap opens HOME on that child. A card bound
    // again for a child with no photo shows no other child's photo.
    @Test
    public void selectChild() throws Exception {
        TestData.setPro(true);
        TestData.addChildren("Ann", "Bob", "Cid");
        // Bob is stored without a photo, so his card is the one that must show no image when
        // rebound.
        TestData.dropPhoto("Bob");
        Database.updateTotalPoint(Database.getChild("Bob"), 7);
        DetailActivity d = detail("child-selection", null);
        RecyclerView list = (RecyclerView) d.getSupportFragmentManager().findFragmentByTag("child-selection").getView();
        assertEquals(3, list.getAdapter().getItemCount());
        // Adapter position 1 is Bob, following the order in which the children were added.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bob", text(row.findViewById(R.id.child_name)));
        assertEquals("7", text(row.findViewById(R.id.child_points)));
        row.findViewById(R.id.card).performClick();
        idle();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("child-selection", next.getStringExtra("context"));
        assertEquals(1, next.getIntExtra("child-position", -1));
        assertTrue(d.isFinishing());
        // Pro is on, so opening HOME at page 1 shows Bob with no buy-pro alert.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Bob", text(m, R.id.main_title));
        assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        ImageView img = first.itemView.findViewById(R.id.child_image);
        // Waits for Ann's photo to load first; otherwise a null drawable after rebinding would
        // prove nothing.
        settle(() -> img.getDrawable() != null);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(first, 1);
        assertEquals("Bob", text(first.itemView.findViewById(R.id.child_name)));
        assertNull(img.getDrawable());
    }

    // Job 6 pro rule: a non-pro swipe past page 0 gets the buy-pro alert; OK opens BuyPro, both buttons go to page 0.
    @Test
    public void nonProSwipeGetsBuyProAlert() throws Exception {
        TestData.addChildren("Ann", "Bob");
        MainActivity m = home();
        ViewPager vp = m.findViewById(R.id.viewpager);
        vp.setCurrentItem(1);
        idle();
        // The title follows the swipe to Bob before the alert pulls the pager back.
        assertEquals("Bob", text(m, R.id.main_title));
        // Cancel returns to page 0 and starts nothing.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE, str(R.string.buy_pro), str(R.string.non_pro_message), 0);
        assertEquals(0, vp.getCurrentItem());
        assertNull(shadowOf(m).getNextStartedActivity());
        vp.setCurrentItem(1);
        idle();
        // OK also returns to page 0 and then opens BuyPro.
        press(dialog(), DialogInterface.BUTTON_POSITIVE, str(R.string.buy_pro), str(R.string.non_pro_message), 0);
        assertEquals(0, vp.getCurrentItem());
        assertEquals("Ann", text(m, R.id.main_title));
        Intent buy = shadowOf(m).getNextStartedActivity();
        assertEquals(BuyProActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("add-sellarel", buy.getStringExtra("intent-type"));

        TestData.setPro(true);
        // Once pro, the same swipe shows no new dialog: the latest dialog is still the old one.
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        vp.setCurrentItem(1);
        idle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("Bob", text(m, R.id.main_title));
    }

    // Job 7: SETTINGS → edit profile → rename; the child's data follows, the photo stays, HOME refreshes.
    @Test
    public void editProfileRenames() throws Exception {
        TestData.addChildren("Ann", "Bob");
        addData("Ann");
        // Kept to prove that renaming leaves the stored photo bytes unchanged.
        byte[] photo = Database.getChild("Ann").getImage();
        MainActivity m = home();
        DetailActivity d = fromHome(m, R.id.settings_button);
        assertEquals("Ann", text(d, R.id.main_title));
        click(d, R.id.edit_profile_container);
        assertEquals("Ann", text(d, R.id.child_name));
        // In edit mode the add button reads update_sellarel, and the form is filled with the
        // current child.
        assertEquals(str(R.string.update_sellarel), text(d, R.id.add_child));
        ImageView img = d.findViewById(R.id.image_child);
        // The current photo has to finish loading before saving, so the saved image is the one
        // already stored.
        settle(() -> img.getDrawable() != null);
        // Renaming to another existing child's name is refused as a duplicate.
        type(d, "Bob");
        click(d, R.id.add_child);
        assertEquals(str(R.string.already_added_child_name), warn(d));
        type(d, "");
        click(d, R.id.add_child);
        assertEquals(str(R.string.name_missing), warn(d));
        type(d, "Anna");
        click(d, R.id.add_child);
        // The rename moves everything: the old name is gone, and the photo, the four lists and
        // total points (5) now sit under Anna.
        assertNull(Database.getChild("Ann"));
        assertArrayEquals(photo, Database.getChild("Anna").getImage());
        assertData("Ann", 0);
        assertData("Anna", 1);
        assertEquals(5, Database.getChild("Anna").getTotalPoints());
        backHome(m, d);
        assertEquals("Anna", text(m, R.id.main_title));
    }

    // Job 7: keeping the own name passes the duplicate check; a new crop replaces the photo.
    @Test
    public void editProfileNewPhoto() throws Exception {
        TestData.addChildren("Ann");
        DetailActivity d = detail("settings-page", "Ann");
        click(d, R.id.edit_profile_container);
        pickPhoto(d);
        // Keeping the child's own name passes the duplicate check; only the photo changes.
        click(d, R.id.add_child);
        assertNull(warn(d));
        byte[] img = Database.getChild("Ann").getImage();
        // The 10-pixel width shows the new crop replaced the old photo; no second child was made.
        assertEquals(10, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
        assertEquals(1, Database.getChilds().size());
    }

    // Job 8: SETTINGS → delete_sellarel → confirm; only that child's data goes; last child gone → add-child page.
    @Test
    public void deleteChild() throws Exception {
        TestData.addChildren("Ann", "Bob");
        addData("Ann");
        addData("Bob");
        MainActivity m = home();
        DetailActivity d = fromHome(m, R.id.settings_button);
        click(d, R.id.delete_sellarel);
        // Cancel deletes nothing and keeps the settings page open.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE, str(R.string.delete_sellarel), str(R.string.delete_sellarel_message), 0);
        assertNotNull(Database.getChild("Ann"));
        assertFalse(d.isFinishing());
        click(d, R.id.delete_sellarel);
        press(dialog(), DialogInterface.BUTTON_POSITIVE, str(R.string.delete_sellarel), str(R.string.delete_sellarel_message), R.string.delete);
        // Confirming shows a success toast and removes only Ann's row and data; Bob's stays.
        assertEquals(str(R.string.delete_sellarel_success), ShadowToast.getTextOfLatestToast());
        assertNull(Database.getChild("Ann"));
        assertData("Ann", 0);
        assertData("Bob", 1);
        backHome(m, d);
        // HOME drops to one page and shows Bob.
        assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Bob", text(m, R.id.main_title));

        d = fromHome(m, R.id.settings_button);
        click(d, R.id.delete_sellarel);
        press(dialog(), DialogInterface.BUTTON_POSITIVE, str(R.string.delete_sellarel), str(R.string.delete_sellarel_message), 0);
        // Deleting the last child leaves no child, so HOME sends the user to the add-child page
        // and finishes.
        assertEquals(0, Database.getExistingChildCount());
        backHome(m, d);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add-child-page", next.getStringExtra("target-page"));
        assertTrue(m.isFinishing());

        // A page left with back, after the last child went, also leads to add-child.
        TestData.addChildren("Cid");
        m = home();
        d = fromHome(m, R.id.settings_button);
        // The child is deleted behind the page's back, so leaving with back alone has to trigger
        // HOME's redirect.
        Database.deleteChild("Cid");
        d.onBackPressed();
        backHome(m, d);
        assertEquals("add-child-page", shadowOf(m).getNextStartedActivity().getStringExtra("target-page"));
        assertTrue(m.isFinishing());
    }

    // Job 9: SETTINGS → reset_point_container → confirm; counters 0 and the child's points, wishes, challenges gone.
    @Test
    public void resetPoints() throws Exception {
        TestData.addChildren("Ann", "Bob");
        addData("Ann");
        addData("Bob");
        MainActivity m = home();
        DetailActivity d = fromHome(m, R.id.settings_button);
        click(d, R.id.reset_point_container);
        // Cancel leaves Ann's data untouched.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE, str(R.string.reset_points), str(R.string.reset_point_message), 0);
        assertData("Ann", 1);
        click(d, R.id.reset_point_container);
        press(dialog(), DialogInterface.BUTTON_POSITIVE, str(R.string.reset_points), str(R.string.reset_point_message), R.string.reset);
        // Confirming shows a toast, zeroes Ann's four counters and clears her four lists; Bob
        // keeps his data and total points 5.
        assertEquals(str(R.string.points_reset_success_message), ShadowToast.getTextOfLatestToast());
        Child c = Database.getChild("Ann");
        assertEquals(0, c.getTotalPoints() + c.getHappyPoints() + c.getAngryPoints() + c.getRedeemPoints());
        assertData("Ann", 0);
        assertData("Bob", 1);
        assertEquals(5, Database.getChild("Bob").getTotalPoints());
        backHome(m, d);
        assertEquals("Ann", text(m, R.id.main_title));
        // The HOME refresh shows Ann's points as 0.
        assertEquals("0", text(m, R.id.points_text));
    }
}
