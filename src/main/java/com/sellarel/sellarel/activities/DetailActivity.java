/*
 * Shows one screen of the app at a time, chosen by the target-page extra of the Intent that
 * launched it. handleIntent loads the named child from the Database, sets the title, help text and
 * header views, then calls a goto method that either places a fragment in the container or starts
 * another activity. Fragments call back into the public goto, addPoint, setOkAndFinish and
 * gotoMainActivity methods to move between pages or to hand a result to the caller. Goto methods
 * set the shared fields currentFragment, dataForHelp and fromMain, which onBack, onResume and the
 * help button then read.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.ads.InterstitialAd;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.dialogs.HelpDialog;
import com.sellarel.sellarel.fragments.AddChild;
import com.sellarel.sellarel.fragments.AwardAngry;
import com.sellarel.sellarel.fragments.AwardHappy;
import com.sellarel.sellarel.fragments.Backup;
import com.sellarel.sellarel.fragments.Challenges;
import com.sellarel.sellarel.fragments.ChildSelection;
import com.sellarel.sellarel.fragments.Menu;
import com.sellarel.sellarel.fragments.PointList;
import com.sellarel.sellarel.fragments.Redeem;
import com.sellarel.sellarel.fragments.Settings;
import com.sellarel.sellarel.fragments.Share;
import com.sellarel.sellarel.fragments.WishList;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;
import com.yalantis.ucrop.UCrop;

public class DetailActivity extends AppCompatActivity {

    /**
     * Toolbar title. Each case in handleIntent, and some goto methods, set it to a fixed string or
     * to the child's name.
     */
    private CustomTextView mainTitle;

    /**
     * Round avatar inside the R.id.cont header. setChildVisibility fills it from the child's
     * stored image bytes.
     */
    private CircleImageView childImage;

    private boolean isMinimized;

    /**
     * Loaded in handleIntent from the child-name extra and stays null when that extra is absent.
     * Settings, point list, award, redeem and setChildVisibility read it without a null check, so
     * intents for those pages must carry a child name.
     */
    private Child child;

    /**
     * The fragment most recently shown by a goto method. onBack and onResume choose their
     * behaviour from its runtime type.
     */
    private Fragment currentFragment;

    private HelpDialog helpDialog;

    private CustomTextView skipButton;

    private ImageButton backButton;

    /**
     * Help text for the help button. It is overwritten by whichever page setup ran last, and stays
     * null until one of them sets it.
     */
    private String dataForHelp;

    private CustomButton helpButton;

    /**
     * Set only for the redeem-page intent. It makes onBack finish the activity instead of popping
     * the fragment back stack.
     */
    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout inflation must come before initViews, because findViewById returns null until the
        // content view exists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // initViews has to run first because handleIntent and the goto methods use backButton,
        // helpButton and mainTitle.
        initViews();
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The instanceof test also rules out null. Detaching and then attaching the same Menu
        // fragment in one transaction rebuilds its view, so it redraws once a pro purchase is
        // recorded.
        if (Sellarel.isProPurchase && currentFragment != null && currentFragment instanceof Menu) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(currentFragment);
            ft.attach(currentFragment);
            ft.commit();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back);

        skipButton = findViewById(R.id.skip);
        mainTitle = findViewById(R.id.main_title);

        // Skip opens a new DetailActivity and finishes this one.
        skipButton.setOnClickListener(v -> skip());

        // The toolbar back arrow goes through the same onBack logic as the system back key.
        backButton.setOnClickListener(v -> { onBack(); });
        helpButton = findViewById(R.id.help_button);
        // The help button's dialog can't be cancelled and reads dataForHelp only when clicked, so
        // whichever goto method last set the text decides what it shows. helpDialog is kept
        // separate so showHelpDialog can show other text without touching that field.
        HelpDialog dialog = new HelpDialog(this);
        // Its cancelable flag is set in showHelpDialog, each time that method shows it.
        helpDialog = new HelpDialog(this);
        dialog.setCancelable(false);

        childImage = findViewById(R.id.child_image);

        helpButton.setOnClickListener(v -> {
            // The text is read at click time, not bound once, so a later goto method that changes
            // dataForHelp also changes what the dialog shows.
            dialog.setData(dataForHelp);
            dialog.show();
        });
    }

    /**
     * Shows any text a fragment passes in, without changing dataForHelp, and logs a help-view
     * event each time.
     */
    public void showHelpDialog(String data) {
        helpDialog.setData(data);
        helpDialog.setCancelable(false);
        helpDialog.show();
        new Logger(DetailActivity.this).logEvent("Viewed Help Dialog", null);
    }

    private void skip() {
        gotoNextActivity();
    }

    private void gotoNextActivity() {
        Intent intent;
        // With no children saved, the next page is add-child. Otherwise it is the child picker.
        // Example: a count of 0 gives add-child-page, and a count of 2 gives child-selection.
        if (Database.getExistingChildCount() == 0) {
            intent = new Intent(this, DetailActivity.class);
            intent.putExtra("target-page", "add-child-page");
        } else {
            intent = new Intent(this, DetailActivity.class);
            intent.putExtra("target-page", "child-selection");
        }

        startActivity(intent);
        // Finishing here keeps this instance off the task stack, so back from the new page does
        // not come back here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same logic as the toolbar arrow, including the hooks in the
        // award fragments.
        onBack();
    }

    private void handleIntent() {
        String childName = getIntent().getStringExtra("child-name");

        // Pages that don't need a child can be opened without child-name, and child then stays
        // null.
        if (childName != null) {
            child = Database.getChild(childName);
        }

        // Every launch must carry target-page: a switch on a null String throws
        // NullPointerException. A value that matches no case places no fragment.
        String intentType = getIntent().getStringExtra("target-page");

        // Visible by default. The add-child and child-selection cases hide it with GONE, and
        // backup hides it with INVISIBLE.
        backButton.setVisibility(View.VISIBLE);

        switch (intentType) {
            case "add-child-page":
                backButton.setVisibility(View.GONE);
                gotoAddChildFragment(false);
                break;
            case "child-selection":
                backButton.setVisibility(View.GONE);
                gotoSelectChildScreen();
                break;
            case "menu-page":
                mainTitle.setText("Menu");
                gotoMenuPage();
                break;
            case "settings-page":
                mainTitle.setText(child.getName());
                gotoSettingsPage();
                break;
            case "angry-page":

                // Help text for the angry-points page. It is shown only when the help button is
                // tapped.
                dataForHelp = " What is an Angry Point ? " +
                        "Angry points are some points you award your kid when your kid does something that makes you angry." +
                        " It can be any bad manners, fighting with siblings etc. Just add what made you angry and give some points. " +
                        "When you give Angry points that many points will be reduced from total earned points. " +
                        "- Should I plan an Angry task upfront ? No need. " +
                        "You can directly add anything that made you Angry and give points in Angry point screen. After you submit, it becomes a new Angry task. " +
                        "- " +
                        "What if I want to plan all Angry tasks upfront ? Click on the \"Behaviours\" button in Angry points screen and you can plan your tasks upfront. There are options to add/edit/delete tasks. " +
                        "- " +
                        "Is there an easy way so that I do not have to type a task every time which I added earlier ? Yes. " +
                        "You can just start typing and the app will show you suggestions. " +
                        "Just tap on the suggestion to add that task. You can also tap a task from the behaviours screen to award that task to your kid. ";

                // Unlike most pages, the award pages turn the help button on here instead of
                // inside their goto method.
                helpButton.setVisibility(View.VISIBLE);
                gotoAddAngryPointsPage();
                break;
            case "happy-page":
                // Help text for the happy-points page, shown the same way as the angry text.
                dataForHelp = " " +
                        "What is a Happy Point ? Happy point is some points you award your kid when your kid does something that makes you happy." +
                        " It can be any good manners or simple chores like watering plants, arranging toys , reading books etc. Your kids can then Redeem these earned points and get gifts. " +
                        "- Should I plan Happy task upfront ? No need. You can directly add anything that made you happy and give points on the Happy point screen. After you submit, it becomes a new Happy task. " +
                        "- " +
                        "What if I want to plan all Happy tasks upfront ? Click on the \"Behaviours\" button in Happy points screen and you can plan your tasks upfront. There are options to add/edit/delete tasks. " +
                        "- " +
                        "Is there an easy way so that I do not have to type a task every time which I added earlier ? Yes. " +
                        "You can just start typing and the app will show you suggestions. Just tap on the suggestion to add that task. You can also tap a task from the behaviours screen to award that task to your kid. ";

                helpButton.setVisibility(View.VISIBLE);
                gotoAddHappyPointsPage();
                break;
            case "point-list-page":
                mainTitle.setText(child.getName());
                gotoPointListPage(false);
                // Logged only when the point list is reached by intent. Calls from fragments
                // through gotoPointListPage log nothing.
                new Logger(DetailActivity.this).logEvent("Point List", null);
                break;
            case "statistics":
                // Starts StatisticsActivity over this one and adds no fragment, so this activity
                // stays underneath with an empty container.
                gotoStatisticsPage(true);
                break;
            case "backup-page":
                // INVISIBLE keeps the arrow's layout space while hiding it, and Skip takes its
                // place for the first-run restore flow.
                backButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                // The initial-restore type makes gotoBackupPage leave the help text and button
                // untouched.
                gotoBackupPage("initial-restore");
                break;
            case "Wish-list-page":
                mainTitle.setText("Wishlist");
                gotoWishListPage(false);
                break;
            case "challenges-page":
                mainTitle.setText("Challenges");
                gotoChallengesPage(false);
                break;
            case "redeem-page":
                // Makes onBack close the activity, not pop to an earlier fragment, because redeem
                // was the page the intent asked for.
                fromMain = true;
                Wish wish = new Wish();
                wish.setName(getIntent().getStringExtra("wish-name"));
                // A missing wish-points extra gives 0, and a missing id gives -1.
                wish.setPoint(getIntent().getIntExtra("wish-points", 0));
                wish.setId(getIntent().getIntExtra("id", -1));
                // The Wish passed here is never null, so the title becomes redeem_wish on this
                // path.
                gotoRedeemPage(wish);
                break;
        }
    }

    private void setChildVisibility(boolean visibility) {
        if (visibility) {
            findViewById(R.id.cont).setVisibility(View.VISIBLE);
            // Needs a non-null child with non-null image bytes. The bytes are decoded to a Bitmap,
            // then Glide center-crops it into the avatar.
            Bitmap bmp = BitmapFactory.decodeByteArray(child.getImage(), 0, child.getImage().length);
            GlideApp.with(this).load(bmp)
                    .centerCrop()
                    .into(childImage);
        } else {
            // INVISIBLE hides the header but keeps its layout space, so the content below does not
            // shift.
            findViewById(R.id.cont).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * fromIntent picks the source of the child name: true uses the child from the intent, and
     * false uses the Database's first child, which must exist.
     */
    public void gotoStatisticsPage(boolean fromIntent) {
        Intent intent = new Intent(this, StatisticsActivity.class);

        if (fromIntent) {
            intent.putExtra("child-name", child.getName());
        } else {
            intent.putExtra("child-name", Database.getFirstChild().getName());
        }

        startActivity(intent);
    }

    private void gotoSettingsPage() {
        // Replace with no back stack entry, so back from Settings does not return to an earlier
        // fragment here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        currentFragment = Settings.newInstance(child);
        ft.replace(R.id.container, currentFragment);
        ft.commit();
    }

    public void gotoBuyProPage(String intentType) {
        // The buy-pro prompt counter is reset before the page opens, so the next interval check in
        // onBack counts from zero.
        Sellarel.getInstance().resetBuyProInvokedCount();
        Intent intent = new Intent(DetailActivity.this, BuyProActivity.class);
        intent.putExtra("intent-type", intentType);
        startActivity(intent);
    }

    private void gotoMenuPage() {
        // Like Settings, the menu replaces the container without a back stack entry, so onBack
        // sees a single fragment and finishes.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        currentFragment = Menu.newInstance();
        ft.replace(R.id.container, currentFragment);
        ft.commit();
    }

    private void gotoAddAngryPointsPage() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AwardAngry fragment = AwardAngry.newInstance(child);
        mainTitle.setText(R.string.angry_points);
        currentFragment = fragment;
        // Called before the commit, so the header is visible and shows the child's photo when the
        // award fragment appears.
        setChildVisibility(true);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    private void gotoAddHappyPointsPage() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AwardHappy fragment = AwardHappy.newInstance(child);
        mainTitle.setText(R.string.happy_points);
        currentFragment = fragment;
        setChildVisibility(true);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    public void gotoResetPassCodePage() {
        Intent intent = new Intent(this, LockActivity.class);
        intent.putExtra("intent-type", "reset-passcode");
        startActivity(intent);
    }

    /**
     * With navigateByFragment true, the list is added over the current fragment and pushed on the
     * back stack, so back returns to it. With false, it replaces the container and back closes the
     * activity.
     */
    public void gotoPointListPage(boolean navigateByFragment) {

        dataForHelp = " " +
                "Can I edit/delete an already awarded point ? Yes. Please long press on an item in history and you will see a menu for editing and deleting an already awarded point." +
                " - Why are some items in history not deletable ? If kids have redeemed any point, the points awarded before that are not deletable. " +
                "Deleting it will create problems in point calculation because those points are already redeemed. - How can kids redeem a point ? Please click the Redeem button and add points that are being redeemed. " +
                "You can add a photo too to capture the happy moment.";

        // This page does not call setChildVisibility, so the header keeps whatever visibility it
        // already had.
        helpButton.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PointList fragment = PointList.newInstance(child);
        currentFragment = fragment;
        if (navigateByFragment) {
            // add, not replace, keeps the previous fragment's view alive under this one until the
            // back stack is popped.
            ft.add(R.id.container, fragment);
            ft.addToBackStack("point-list");
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.commit();
    }

    public void gotoWishListPage(boolean navigateByFragment) {

        // Wishlist help text, set before the fragment is built so the help button is current as
        // soon as the page shows.
        dataForHelp = "How to add an item to a wish list ? Go to Wishlist page and you can click on the \u201cAdd Wish\u201d button to add a wish. " +
                "- What is \u201ctarget points\u201d in add\u2212wish UI ? Target points are points kids need to earn to redeem that wish. " +
                "- How to edit or delete a wish list item ? You can see 3 dots on each wish item. Click on that dots and a menu for editing and deleting that item will show up. " +
                "- How to redeem a wish list item ? When target points are reached, a \u201cRedeem now\u201d button will be shown on the wish list item. " +
                "You can click and redeem them. Once redeemed, that much points will be reduced from total points. ";

        helpButton.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        WishList fragment = WishList.newInstance(child);
        currentFragment = fragment;
        setChildVisibility(true);
        // Same add-or-replace choice as gotoPointListPage, with its own back stack name.
        if (navigateByFragment) {
            ft.add(R.id.container, fragment);
            ft.addToBackStack("wish-list");
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.commit();
    }

    public void gotoChallengesPage(boolean navigateByFragment) {

        // Challenges help text, covering recurring daily, weekly and monthly challenges and the
        // Expired tab.
        dataForHelp = "What is a Challenge ? Challenge is some task you assign to your kid. " +
                "You also associate a point with that challenge. Your kid can do that task and that much points gets added to their happy points. " +
                "- What is a Recurring Challenge ? There is a recurring option when you add a challenge. You can add daily , monthly and weekly challenges. " +
                "For daily challenges , a new challenge is created daily. For weekly challenge, a challenge is created every week " +
                "and for monthly challenge, a challenge is created every month. - How can you identify a Recurring Challenge ? You can see D W and M icons. " +
                "D for Daily, W for Weekly and M for Monthly challenge. For a non recurring challenge no icon will be there. " +
                "- How can you identify the validity of the challenge ? For a recurring challenge you can see the \u201cValid till\u201d label on the challenge cell. " +
                "This is applicable for only recurring challenges - How can you configure weekly and monthly recurring challenges ? " +
                "For weekly challenges you can specify a day (for example sunday, monday etc). " +
                "Say you configured sunday for a weekly challenge, a new challenge will get created every Sunday. " +
                "It will expire on next monday and a new challenge will be created on next sunday and so on. " +
                "For monthly challenges you can specify a particular date (Say 1 , 2 etc). Say you configured day 1, " +
                "a new challenge will get created every 1st day of month. It will expire on the last day of that month. " +
                "- What will happen if a recurring challenge is not accomplished ?" +
                " This challenge will move to the Expired tab in the challenge detail screen. " +
                "You can clear that from there. Or if a user has forgotten to mark it as accomplished he can do that from the Expired tab. " +
                "- What does it mean by clear all in the Expired tab ? Clear all is for clearing challenges in the pending tab. " +
                "There will be some challenges that kids were not able to accomplish by that particular date. Users can clear those expired challenges from here. " +
                "- Does clear all remove active challenges ? No. Active challenges will not get cleared when you do clear all. It clears only expired challenges. " +
                "- How can we delete a recurring challenge ? Click on the menu (3 dots)  on active challenge and you can see the Delete button. " +
                "When you delete an active challenge, the recurring challenge will be deleted. - How can you mark a challenge as completed ? " +
                "You can see the \u201cMark Accomplished\u201d button on each challenge. When you mark as accomplished, that much points will be added to Happy points." +
                " - Can we edit an active challenge ? Yes. You can edit the description and points of an active challenge. ";

        helpButton.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Challenges fragment = Challenges.newInstance(child);
        currentFragment = fragment;
        setChildVisibility(true);
        // Same add-or-replace choice as the other list pages, with its own back stack name.
        if (navigateByFragment) {
            ft.add(R.id.container, fragment);
            ft.addToBackStack("challenges");
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.commit();
    }

    public void gotoAddChildFragment(boolean isEdit) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // With isEdit true, AddChild edits the loaded child. From handleIntent it is false, and
        // child may still be null there.
        currentFragment = AddChild.newInstance(isEdit, child);
        // The fragment tag and the back stack name are both add-child, because onActivityResult
        // looks up the top entry's name and then finds the fragment by that same string.
        ft.add(R.id.container, currentFragment, "add-child");
        ft.addToBackStack("add-child");
        ft.commit();
    }

    public void gotoRedeemPage(Wish wish) {
        // The help button is hidden with GONE here, so the toolbar space closes up.
        helpButton.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Redeem fragment = Redeem.newInstance(child, wish);

        // A null wish means redeeming free points, and a non-null one means redeeming that wish.
        // Only the title string differs here, and both cases go to the same fragment.
        if (wish == null) {
            mainTitle.setText(R.string.redeem_points);
        } else {
            mainTitle.setText(R.string.redeem_wish);
        }

        currentFragment = fragment;
        setChildVisibility(true);
        // The tag and the back stack name are both redeem, so a crop result can be sent back to
        // this fragment.
        ft.replace(R.id.container, fragment, "redeem");
        ft.addToBackStack("redeem");
        ft.commit();
    }

    public void gotoBackupPage(String from) {

        // Any type other than initial-restore sets the backup help text and shows the help button.
        if (!from.equals("initial-restore")) {
            dataForHelp = "After purchasing pro, what should I do to backup ? " +
                    "Follow the instructions and sign in with your google account. After connecting to your google account a \"Backup Now\" button will be visible. Please click to backup. " +
                    "- Is there an auto backup ? No, there is no auto backup mechanism now. This will be introduced in future versions. " +
                    "- How to restore a backup ? While installing a new phone , the app will ask for a restore option if you are a pro user. " +
                    "You can click restore and your data will be restored. " +
                    "Make sure that you frequently backup your data so that your data is not lost when you switch to a new phone. ";

            helpButton.setVisibility(View.VISIBLE);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Backup fragment = Backup.newInstance();
        currentFragment = fragment;
        // The type is set on the instance before the commit, so the fragment has it before its
        // view is created.
        fragment.setType(from);
        ft.add(R.id.container, fragment, "backup-page");
        ft.addToBackStack("backup-page");
        ft.commit();
    }

    /**
     * Added with no back stack entry, so it is the base fragment, and onBack finishes the activity
     * when it is the only one.
     */
    public void gotoSelectChildScreen() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        currentFragment = ChildSelection.newInstance();
        ft.add(R.id.container, currentFragment, "child-selection");
        ft.commit();
    }

    public void gotoSharePage(Bitmap bmp, String fileName, String fileDescription, Child child) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mainTitle.setText(R.string.share);
        Share fragment = Share.newInstance();
        fragment.setData(bmp, fileName, fileDescription, child);
        currentFragment = fragment;
        // Hides the child header while the share page is shown.
        setChildVisibility(false);
        // Share is added on top with a back stack entry, but onBack finishes the activity whenever
        // Share is current.
        ft.add(R.id.container, fragment, "share");
        ft.addToBackStack("share");
        ft.commit();
    }

    public void gotoGuideScreen() {
        Intent intent = new Intent(this, OnBoardActivity.class);
        intent.putExtra("intent-type", "from-help");
        startActivity(intent);
    }

    /**
     * Writes a point entry and then updates the child's totals. A task equal to happy adds to the
     * total, and any other task subtracts. Example: total 10, happy 3 and 5 happy points give
     * total 15 and happy 8. With angry 2, 5 angry points give total 5 and angry 7.
     */
    public void addPoint(int points, String task, String notes) {
        Database.addPoint(child.getName(), points, task, notes, null);

        if (task.equals("happy")) {
            // Both updates read the child's counts as loaded before this call.
            Database.updateTotalPoint(child, child.getTotalPoints() + points);
            Database.updateHappyPoint(child, child.getHappyPoints() + points);
        } else {
            Database.updateTotalPoint(child, child.getTotalPoints() - points);
            Database.updateAngryPoint(child, child.getAngryPoints() + points);
        }
        // false means no add-child context is passed to the main screen.
        setOkAndFinish(false);
    }

    /**
     * getCallingActivity is null when this activity was started without asking for a result. Then
     * a fresh MainActivity is started. Otherwise RESULT_OK goes back to the caller. The flag adds
     * context=add-child in both cases.
     */
    public void setOkAndFinish(boolean goBackToMainActivity) {
        // Set before leaving, as every exit path in this class does.
        Sellarel.didManuallyPaused = true;
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, MainActivity.class);
             if(goBackToMainActivity) intent.putExtra("context", "add-child");
            startActivity(intent);
            finish();
        } else {
            Intent data = new Intent();
            if(goBackToMainActivity) data.putExtra("context", "add-child");
            setResult(RESULT_OK, data);
            finish();
        }
    }


    /**
     * Uses the same caller test as setOkAndFinish. from picks the context extra, and
     * child-selection also carries the list position. Any other from value sends no extras.
     */
    public void gotoMainActivity(String from, int position) {
        Intent intent;
        if (getCallingActivity() == null) {
            intent = new Intent(this, MainActivity.class);

        } else {
            // A bare Intent used only as the result data, since the caller receives it through
            // setResult.
            intent = new Intent();
        }

        switch (from) {
            case "add-challenge":
                intent.putExtra("context", "add-challenge");
                break;
            case "add-wish":
                intent.putExtra("context", "add-wish");
                break;
            case "child-selection":
                intent.putExtra("context", "child-selection");
                intent.putExtra("child-position", position);
                break;
        }

        if (getCallingActivity() == null) {
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Only a successful UCrop result is handled. It goes to the fragment named by the top back
     * stack entry, if that fragment is add-child or redeem and still visible.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            FragmentManager fm = getSupportFragmentManager();
            // The back stack must have at least one entry: with zero entries the index is -1 and
            // getBackStackEntryAt throws.
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if ("add-child".equals(tag)) {
                AddChild fragment = (AddChild) fm.findFragmentByTag(tag);
                // If the fragment is already gone or hidden, the crop result is dropped.
                if (fragment != null && fragment.isVisible()) {
                    fragment.onCropFinish(data);
                }
            } else if ("redeem".equals(tag)) {
                Redeem fragment = (Redeem) fm.findFragmentByTag(tag);
                if (fragment != null && fragment.isVisible()) {
                    fragment.onCropFinish(data);
                }
            }

        }
    }

    public void gotoEditProfilePage() {
        gotoAddChildFragment(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Order matters. The page-specific step runs first, then the buy-pro prompt may be scheduled,
     * then the activity pops or finishes. For example, a menu-page launch has one fragment and
     * finishes, while a point list added over a fragment has two fragments and one entry, so it
     * pops.
     */
    public void onBack() {
        FragmentManager fm = getSupportFragmentManager();

        if (currentFragment instanceof Redeem) {
            // On leaving Redeem the title goes back to the child's name and the header is hidden,
            // then the normal pop or finish below runs.
            mainTitle.setText(child.getName());
            setChildVisibility(false);
        } else if (currentFragment instanceof  Share) {
            Sellarel.didManuallyPaused = true;
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (currentFragment instanceof AwardHappy) {
            AwardHappy fragment = (AwardHappy) currentFragment;
            // The award fragment gets the back press first. When it returns true it has dealt with
            // the press, and nothing else here runs.
            boolean didHandle = fragment.performCloseButtonClick();

            if (didHandle) return;
        } else if (currentFragment instanceof  AwardAngry) {
            AwardAngry fragment = (AwardAngry) currentFragment;
            boolean didHandle = fragment.performCloseButtonClick();

            if (didHandle) return;
        }


        // Runs only for non-pro users when the interval check passes. The 500 ms delay starts the
        // buy-pro page after this back press has finished or popped.
        if (Sellarel.getInstance().checkBuyProInterval() && !Sellarel.getInstance().isIsProUser(this)) {
            new Handler().postDelayed(() -> {
                Sellarel.didManuallyPaused = true;
                gotoBuyProPage("ad-display");
            }, 500);
        }

        // A single fragment means there is nothing to go back to, so the caller gets
        // RESULT_CANCELED.
        if (fm.getFragments().size() == 1) {
            Sellarel.didManuallyPaused = true;
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            // Popping only happens when there is an entry and the page was not opened straight
            // into redeem. Otherwise the activity finishes with RESULT_CANCELED.
            if (fm.getBackStackEntryCount() > 0 && !fromMain) {
                fm.popBackStack();
            } else {
                Sellarel.didManuallyPaused = true;
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Lets fragments set the shared paused flag without going through the Sellarel class directly.
     */
    public void setManuallyPaused(boolean isPause) {
        Sellarel.didManuallyPaused = isPause;
    }

    public void showLoadedAd(InterstitialAd adLoader) {
        // The flag is set before the ad covers the activity, and the ad counter is reset after
        // show is called.
        setManuallyPaused(true);
        adLoader.show();
        Sellarel.getInstance().resetAdInvokedCount(this);

    }

    public void shareApp() {
        // Plain-text ACTION_SEND through a chooser, so the user picks the target app each time.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.sellarel.sellarel" + "\n\n" + "Hey, I am using Sellarel app.\nSellarel is a simple app to reward points to your kids and keep them motivated. You can give Happy points when kids do something positive. Give Angry points when kids do anything negative. Kids can redeem the points with their parents and get some gifts.";
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    public void hideSkipButton() {
        // INVISIBLE hides Skip but keeps its layout space in the toolbar.
        skipButton.setVisibility(View.INVISIBLE);
    }

    /**
     * true shows the help button. false uses GONE, which also frees its toolbar space.
     */
    public void helpDialogButtonVisibility(boolean flag) {
        if (flag) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.GONE);
        }
    }
}
