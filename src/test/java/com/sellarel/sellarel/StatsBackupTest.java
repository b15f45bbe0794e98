/*
 * Robolectric tests cover the statistics screen's Stat and Report tabs, Google Drive backup and
 * restore from the backup page, and the menu's share and help entries. They also check the upgrade
 * of an old Realm store at the splash and the splash ad counter. Each test sets a system property
 * to a fresh temporary folder, where backups appear in a subfolder named after the signed-in
 * account. stats() keeps its controller in statsShown so rebuildStats() can recreate that screen,
 * and page() finds the shown fragment of a given type. Work done off the main thread is waited for
 * with await(), which polls a condition while draining the main looper.
 */
package com.sellarel.sellarel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.sellarel.sellarel.activities.BuyProActivity;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.activities.SplashActivity;
import com.sellarel.sellarel.activities.StatisticsActivity;
import com.sellarel.sellarel.dialogs.HelpDialog;
import com.sellarel.sellarel.fragments.ReportsFragment;
import com.sellarel.sellarel.fragments.StatsFragment;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.utils.Database;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsBackupTest {
    /**
     * DATE matches the last-backup text as a four-digit year, two-digit month and day, then
     * hh:mm:ss.
     */
    private static final String MAIL = "ann@example.com", DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File drive;

    @Before public void driveFolder() throws Exception {
        drive = tmp.newFolder();
        // Each test points the property at its own empty folder, so account folders never carry
        // over between tests.
        System.setProperty("drive.standin.dir", drive.getPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View page(AppCompatActivity a, Class<?> type) {
        // Idles first so pending fragment transactions commit. It then returns the first fragment
        // view of the wanted type, or fails.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart, which is about 4 s. The real sleep lets background
        // threads progress, and each idle applies their posted results.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the polls.
        assertTrue(done.getAsBoolean());
    }

    private static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns an empty string when no Snackbar view is present.
        return t == null ? "" : t.getText().toString();
    }

    private static Intent lastStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static DetailActivity detail(String page) {
        Intent i = new Intent(TestData.context(), DetailActivity.class).putExtra("target-page", page).putExtra("child-name", "Ann");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        idle();
        return a;
    }

    private static ActivityController<StatisticsActivity> statsShown;

    private static StatisticsActivity stats() {
        Intent i = new Intent(TestData.context(), StatisticsActivity.class).putExtra("child-name", "Ann");
        statsShown = Robolectric.buildActivity(StatisticsActivity.class, i).setup();
        return statsShown.get();
    }

    /** Rebuilds the statistics screen, as a rotation does. */
    private static StatisticsActivity rebuildStats() {
        statsShown.recreate();
        return statsShown.get();
    }

    /** Taps sign-in and answers the account chooser; a null account cancels it. */
    private static void signIn(DetailActivity a, String account) {
        a.findViewById(R.id.sign_in_button).performClick();
        // The sign-in tap starts the account chooser for result. The answer is RESULT_OK with the
        // account name, or RESULT_CANCELED when account is null.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(a).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    private static void challenge(int times, boolean recurring, int day, int date, boolean done) {
        // Adds the same challenge the given number of times.
        for (int i = 0; i < times; i++) challenge(recurring, day, date, done);
    }

    private static void challenge(boolean recurring, int day, int date, boolean done) {
        // -1 for day or date means none, so (-1, -1) is the daily form in reportTabCountsWindow.
        // The instance starts today.
        int id = Database.addUserChallenge("Read", 10, "", "Ann", recurring, day, date);
        Database.addChallenge(Database.getUserChallenge(id), "Ann", Calendar.getInstance());
        // Passes challengeAccomplished the count of Ann's challenges after the add.
        if (done) Database.challengeAccomplished(Database.getAllChallengeForChild("Ann").size());
    }

    private static float[] sums(LineChart chart) throws Exception {
        // Reads the chart's data field by reflection.
        Field f = LineChart.class.getDeclaredField("data");
        f.setAccessible(true);
        List<ILineDataSet> sets = ((LineData) f.get(chart)).getDataSets();
        float[] s = new float[2];
        // Sums the Y values of the first two data sets, each of which must hold 7 entries. Set 0
        // carries happy and set 1 carries angry, as the test values show.
        for (int k = 0; k < 2; k++) {
            assertEquals(7, sets.get(k).getEntryCount());
            for (int i = 0; i < 7; i++) s[k] += sets.get(k).getEntryForIndex(i).getY();
        }
        return s;
    }

    @Test public void statTabShowsWeekSumsAndChart() throws Exception {
        TestData.addChildren("Ann", "Bob");
        // Ann's 5 happy plus 10 challenge show as +15, so challenge points count as happy. Bob's 9
        // must not be included.
        Database.addPoint("Ann", 5, "happy", "Bathing", null);
        Database.addPoint("Ann", 10, "challenge", "Read", null);
        Database.addPoint("Ann", 4, "angry", "Lying", null);
        Database.addPoint("Bob", 9, "happy", "Bathing", null);
        StatisticsActivity a = stats();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals("Stat", tabs.getTabAt(0).getText().toString());
        assertEquals("Report", tabs.getTabAt(1).getText().toString());
        View v = page(a, StatsFragment.class);
        assertEquals("+15", text(v, R.id.happy_points));
        assertEquals("-4", text(v, R.id.angry_points));
        float[] s = sums(v.findViewById(R.id.chart));
        // The chart sums agree with the header: 15 and -4.
        assertEquals(15f, s[0], 0);
        assertEquals(-4f, s[1], 0);
        // The rebuilt screen still shows Ann's sum.
        v = page(rebuildStats(), StatsFragment.class);
        assertEquals("+15", text(v, R.id.happy_points));
    }

    @Test public void statWindowStepsAndChildSwitchKeepsWindow() throws Exception {
        TestData.addChildren("Ann", "Bob");
        TestData.dropPhoto("Bob");
        Database.addPoint("Ann", 5, "happy", "Bathing", null);
        Database.addPoint("Bob", 9, "happy", "Bathing", null);
        Database.addPoint("Bob", 2, "angry", "Lying", null);
        View v = page(stats(), StatsFragment.class);
        String week = text(v, R.id.date_range);
        // Left moves the window one step back, where Ann has nothing. The label changes, happy
        // reads 0 without a sign, and the chart sums to 0.
        v.findViewById(R.id.left).performClick();
        assertNotEquals(week, text(v, R.id.date_range));
        assertEquals("0", text(v, R.id.happy_points));
        assertEquals(0f, sums(v.findViewById(R.id.chart))[0], 0);
        // Right returns to the starting window and label.
        v.findViewById(R.id.right).performClick();
        assertEquals(week, text(v, R.id.date_range));
        assertEquals("+5", text(v, R.id.happy_points));
        RecyclerView strip = v.findViewById(R.id.recyclerview);
        // Tapping the second image in the strip switches to Bob and keeps the same window.
        strip.getChildAt(1).findViewById(R.id.child_image).performClick();
        assertEquals("+9", text(v, R.id.happy_points));
        assertEquals("-2", text(v, R.id.angry_points));
        assertEquals(week, text(v, R.id.date_range));
        // Month mode starts the range label at day 01 and still counts Bob's 9.
        v.findViewById(R.id.month).performClick();
        assertTrue(text(v, R.id.date_range).startsWith("01 "));
        assertEquals("+9", text(v, R.id.happy_points));
        // Lays out the strip so that its holders can be looked up by position.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        RecyclerView.ViewHolder first = strip.findViewHolderForAdapterPosition(0);
        android.widget.ImageView img = first.itemView.findViewById(R.id.child_image);
        // Row 0's photo loads in the background, so the test waits for a drawable.
        await(() -> img.getDrawable() != null);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) strip.getAdapter()).bindViewHolder(first, 1);
        assertNull(img.getDrawable());
    }

    @Test public void reportTabCountsWindow() throws Exception {
        TestData.addChildren("Ann");
        Database.addPoint("Ann", 6, "happy", "Bathing", null);
        Database.addPoint("Ann", 2, "angry", "Lying", null);
        // Adds 4 challenges with no day or date, 3 on Monday and 2 on the 15th, plus one one-off
        // done and one not done.
        challenge(4, true, -1, -1, true);
        challenge(3, true, Calendar.MONDAY, -1, true);
        challenge(2, true, -1, 15, true);
        challenge(false, -1, -1, true);
        challenge(false, -1, -1, false);
        Database.addWish("Bike", "", "50", "Ann");
        Database.addWish("Ball", "", "5", "Ann");
        // Redeems one of the two wishes.
        Database.wishRedeemed(2);
        StatisticsActivity a = stats();
        idle();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View v = page(a, ReportsFragment.class);
        int[] ids = {R.id.happy_points, R.id.angry_points, R.id.daily_point, R.id.weekly_point,
                R.id.monthly_point, R.id.other_point, R.id.redeemed_point};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(v, id)).append(' ');
        // The order is happy, angry, daily, weekly, monthly, other and redeemed. Other reads 1
        // because the unfinished one-off is not counted.
        assertEquals("+6 -2 4 3 2 1 1 ", shown.toString());
        v = page(rebuildStats(), ReportsFragment.class);
        assertEquals("+6", text(v, R.id.happy_points));
        // After a rebuild, the previous window holds no challenges and no redeems.
        v.findViewById(R.id.left).performClick();
        assertEquals("0", text(v, R.id.daily_point));
        assertEquals("0", text(v, R.id.redeemed_point));
    }

    @Test public void backupToDrive() throws Exception {
        TestData.setPro(true);
        TestData.addChildren("Ann");
        DetailActivity a = detail("menu-page");
        // A pro user opens backup from the menu and first sees the sign-in area.
        a.findViewById(R.id.backup_restore_container).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sigin_container).getVisibility());
        signIn(a, MAIL);
        View root = a.getWindow().getDecorView();
        // After sign-in, the background lookup reports no backup and hides the sign-in area.
        await(() -> text(root, R.id.last_backup).equals("No backup found"));
        assertEquals(View.GONE, a.findViewById(R.id.sigin_container).getVisibility());
        a.findViewById(R.id.backup_button).performClick();
        // A backup shows the success Snackbar and a last-backup time in DATE form. It also leaves
        // backup.realm in the app files folder.
        await(() -> snackbar(a).equals("Backup success") && text(root, R.id.last_backup).matches(DATE));
        assertTrue(new File(a.getFilesDir(), "backup.realm").isFile());
        File account = new File(drive, MAIL);
        // The account folder holds exactly one file.
        assertEquals(1, account.list().length);
        String first = account.list()[0];
        a.findViewById(R.id.backup_button).performClick();
        // A second backup replaces that file with a differently named one instead of adding a
        // file.
        await(() -> account.list().length == 1 && !account.list()[0].equals(first));
    }

    @Test public void backupNeedsProAndASignIn() throws Exception {
        DetailActivity a = detail("menu-page");
        // Without pro, the help button is hidden and backup opens the purchase screen in
        // backup-page mode.
        assertEquals(View.GONE, a.findViewById(R.id.help_button).getVisibility());
        a.findViewById(R.id.backup_restore_container).performClick();
        Intent buy = lastStarted(a);
        assertEquals(BuyProActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("backup-page", buy.getStringExtra("intent-type"));
        TestData.setPro(true);
        a.findViewById(R.id.backup_restore_container).performClick();
        idle();
        // Cancelling the chooser shows the failure Snackbar and leaves the sign-in button visible.
        signIn(a, null);
        assertEquals("Sign in failed, please try again later", snackbar(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
        a.findViewById(R.id.help_button).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The backup page's help dialog has 3 rows.
        assertEquals(3, ((RecyclerView) d.findViewById(R.id.help_recycler)).getAdapter().getItemCount());
    }

    @Test public void restoreOnFirstRun() throws Exception {
        TestData.setPro(true);
        TestData.addChildren("Ann");
        Database.restorePoint(Database.getChild("Ann"), "Ann", 7, new Date(), "happy", "Bathing", null);
        // Builds the Drive client directly for the account with the app-data scope, outside the
        // app's own code.
        GoogleAccountCredential c = GoogleAccountCredential.usingOAuth2(TestData.context(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
        c.setSelectedAccount(new Account(MAIL, "com.google"));
        // Uploads an export holding Ann's 7 points into appDataFolder. Ann is then deleted, so
        // only the restore can bring her back.
        new Drive.Builder(null, null, c).build().files().create(new com.google.api.services.drive.model.File()
                .setName("1700000000000").setParents(Collections.singletonList("appDataFolder")),
                new FileContent("text/plain", new File(Database.exportDatabase(TestData.context())))).execute();
        Database.deleteChild("Ann");
        DetailActivity a = detail("backup-page");
        // On a backup page opened first, skip shows and backup is hidden, so only restore is
        // offered.
        assertEquals(View.VISIBLE, a.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.backup_button).getVisibility());
        signIn(a, MAIL);
        View root = a.getWindow().getDecorView();
        // Sign-in finds the uploaded file and shows its time in DATE form.
        await(() -> text(root, R.id.last_backup).matches(DATE));
        a.findViewById(R.id.restore_button).performClick();
        await(() -> snackbar(a).equals("Restore success"));
        // Restore brings back Ann's total and her single point, fills the challenge catalogue, and
        // goes to HOME.
        Child ann = Database.getChild("Ann");
        assertEquals(7, ann.getTotalPoints());
        assertEquals(1, Database.getPointListForChild("Ann").size());
        assertTrue(Database.getChallengeMasterCount() > 0);
        assertEquals(MainActivity.class.getName(), lastStarted(a).getComponent().getClassName());
    }

    @Test public void restoreWithNoBackupContinuesToAddChild() throws Exception {
        TestData.setPro(true);
        DetailActivity a = detail("backup-page");
        signIn(a, MAIL);
        View root = a.getWindow().getDecorView();
        // With nothing in the account, the restore button becomes Continue and skip is hidden.
        await(() -> text(root, R.id.restore_button).equals("Continue"));
        assertEquals("No backup found", text(root, R.id.last_backup));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.skip).getVisibility());
        // Continue leads to the add-child page.
        a.findViewById(R.id.restore_button).performClick();
        Intent next = lastStarted(a);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add-child-page", next.getStringExtra("target-page"));
    }

    @Test public void shareAppFromMenu() {
        DetailActivity a = detail("menu-page");
        // Share opens a chooser titled Share Image that wraps a plain-text SEND carrying the app's
        // store listing.
        a.findViewById(R.id.share_container).performClick();
        Intent chooser = lastStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.sellarel.sellarel"));
    }

    @Test public void homeHelpOpensQuestionRows() throws Exception {
        TestData.addChildren("Ann");
        // HOME's help opens a HelpDialog of 9 question rows.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.help_button).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HelpDialog && d.isShowing());
        RecyclerView list = d.findViewById(R.id.help_recycler);
        assertEquals(9, list.getAdapter().getItemCount());
        // Lays the list out in a fixed box so that its first rows exist as children for
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        assertEquals("What is a Happy Point ?", text(list.getChildAt(0), R.id.question));
        assertTrue(text(list.getChildAt(0), R.id.answer).startsWith("Happy points are some points"));
        assertEquals("How to add Happy points ?", text(list.getChildAt(1), R.id.question));

        // A page's help button reuses one dialog, which shows the rows of the page last opened.
        DetailActivity s = detail("settings-page");
        // Each pair is a settings entry and the help row count expected for the page it opens.
        // Back returns to settings before the next pair.
        for (int[] page : new int[][]{{R.id.point_history_container, 3}, {R.id.wishlist_container, 4}}) {
            s.findViewById(page[0]).performClick();
            idle();
            s.findViewById(R.id.help_button).performClick();
            idle();
            d = ShadowDialog.getLatestDialog();
            assertEquals(page[1], ((RecyclerView) d.findViewById(R.id.help_recycler)).getAdapter().getItemCount());
            d.findViewById(R.id.close).performClick();
            s.onBackPressed();
        }
    }

    private static int master(String category, String name) {
        // Returns the point of a happy catalogue item matched by category and name, or -1 when no
        // item matches.
        for (MasterPointItem m : Database.findMasterPointItemsForCategory("happy", category))
            if (name.equals(m.getName())) return m.getPoint();
        return -1;
    }

    private static void oldPoint(Realm r, String note, int point, long at) {
        // Writes a happy Points row for Ann straight into r, so the caller must already be in a
        // transaction.
        Points p = r.createObject(Points.class);
        p.setName("Ann");
        p.setNote(note);
        p.setPoint(point);
        p.setType("happy");
        p.setCreatedAt(new Date(at));
    }

    @Test public void versionZeroStoreIsMigratedAndSeededAtSplash() throws Exception {
        // Builds a schemaVersion 0 store holding Ann with total 11 and three points, one of which
        // has no note.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(0).build());
        old.beginTransaction();
        Child c = old.createObject(Child.class);
        c.setName("Ann");
        c.setTotalPoints(11);
        oldPoint(old, "Bathing", 8, 1_600_000_000_000L);
        oldPoint(old, "Feeding fish", 3, 1_600_000_000_000L);
        oldPoint(old, null, 2, 1_700_000_000_000L);
        old.commitTransaction();
        // Closes the old instance before the splash opens the same file with its own
        // configuration.
        old.close();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The migration keeps Ann's total and all three points.
        assertEquals(11, Database.getChild("Ann").getTotalPoints());
        assertEquals(3, Database.getPointListForChild("Ann").size());
        // Old notes become catalogue items: Bathing under Responsibility with 8, and Feeding fish
        // under Others with 3.
        assertEquals(8, master("Responsibility", "Bathing"));
        assertEquals(3, master("Others", "Feeding fish"));
        // The built-in catalogue is seeded as well.
        assertTrue(Database.getMasterPointCount() > 70);
        List<Integer> ids = new ArrayList<>();
        for (MasterChallenge m : Database.findMasterChallenges()) ids.add(m.getId());
        Collections.sort(ids);
        assertTrue(ids.size() > 10);
        // Once sorted, the challenge template ids must read 0, 1, 2 and so on, with no gap or
        // duplicate.
        for (int i = 0; i < ids.size(); i++) assertEquals(i, (int) ids.get(i));
        // Writes after the migration to show that the upgraded store accepts a new wish and a
        // stored date.
        Database.addWish("Bike", "", "5", "Ann");
        Database.storeDate(5, 2024);
        // Closes every Realm the app holds, then reopens at schemaVersion 3 and finds Ann there.
        for (Realm r : Sellarel.getInstance().getRealm()) r.close();
        Realm now = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(3).build());
        assertEquals(1, now.where(Child.class).count());
        now.close();
    }

    @Test public void splashAdvancesAdCountUntilAnAdIsShown() {
        Sellarel app = Sellarel.getInstance();
        // The first three splash runs each leave checkAdInterval false. After the third run it
        // turns true.
        for (int i = 0; i < 3; i++) {
            assertFalse(app.checkAdInterval(TestData.context()));
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        assertTrue(app.checkAdInterval(TestData.context()));
        // Showing a loaded ad from a detail page resets the interval, so the check is false again.
        detail("menu-page").showLoadedAd(new InterstitialAd(TestData.context()));
        assertFalse(app.checkAdInterval(TestData.context()));
    }
}
