/*
 * Shows one page per child in a ViewPager, with a row of dots and a title that follow the selected
 * page. Button taps and adapter callbacks open DetailActivity pages named by a "target-page"
 * extra. The children list comes from Database and is reloaded in onActivityResult; the adapter,
 * dots and title are then rebuilt, and the last viewed page is restored if it still exists.
 * recentPosition is the shared cursor: onClick and onPageSelected update it, and the navigation
 * methods read it to choose the child. Non-pro users see an ad banner and are sent toward the
 * purchase screen when they move past the first page.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.KidsViewPagerAdapter;
import com.sellarel.sellarel.dialogs.AddOrEditWishDialog;
import com.sellarel.sellarel.dialogs.ChallengeSelectionDialog;
import com.sellarel.sellarel.dialogs.HelpDialog;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.listeners.KidsPagerListener;
import com.sellarel.sellarel.listeners.WishListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Constants;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, KidsPagerListener, ChallengesListener, WishListener {

    private ViewPager viewPager;
    private CustomTextView mainTitle;
    private LinearLayout container;
    private AdView mAdView;
    /**
     * Current children from Database. Titles, clicks and navigation all index into this list, so
     * it must be refreshed before the adapter is rebuilt.
     */
    private RealmResults<Child> children;
    private KidsViewPagerAdapter kidsViewPagerAdapter;
    /**
     * Public, so other code can assign a view for a back press to hide. onBackPressed hides and
     * clears it before the activity is allowed to close.
     */
    public View childView;
    private boolean isMinimized;

    /**
     * Index of the page the user last viewed or acted on. It picks the child for navigation and
     * the page to restore after a reload.
     */
    private int recentPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Children must be loaded before the adapter, dots and title are set up, because all three
        // index into this list. setMainTitle(0) expects at least one child.
        children = Database.getChilds();
        kidsViewPagerAdapter = new KidsViewPagerAdapter(this, children, this);
        viewPager.setAdapter(kidsViewPagerAdapter);
        populateIndicator();
        setIndicator(0);
        setMainTitle(0);
        // The launching intent's "context" extra may then move to another page or open a dialog.
        handleIntent(getIntent());
    }


    private void handleIntent(Intent intent) {

        // A missing or unrecognised context value does nothing.
        if (intent.getStringExtra("context") != null) {
            switch (intent.getStringExtra("context")) {
                case "add-wish":
                    addNewWish();
                    break;
                case "add-child":
                    // Jumps to the last page; with three children the index is 2.
                    int index = children.size() - 1;
                    viewPager.setCurrentItem(index);
                    setIndicator(index);
                    setMainTitle(index);
                    break;
                case "add-challenge":
                    addNewChallenge();
                    break;
                case "child-selection":
                    // If child-position is missing, the first page is used.
                    int childIndex = intent.getIntExtra("child-position", 0);
                    viewPager.setCurrentItem(childIndex);
                    setIndicator(childIndex);
                    setMainTitle(childIndex);
                    break;
            }
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mAdView = findViewById(R.id.adView);
        // The ad is requested for every user; onResume only hides the banner for pro users.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        mainTitle = findViewById(R.id.main_title);
        viewPager = findViewById(R.id.viewpager);
        ImageButton settings = findViewById(R.id.settings_button);
        ImageButton home = findViewById(R.id.home_button);
        ImageButton happyEarn = findViewById(R.id.happy_button);
        ImageButton angryEarn = findViewById(R.id.angry_button);
        container = findViewById(R.id.indicator_container);
        CustomButton help = findViewById(R.id.help_button);

        // One dialog is created here and reused for every help tap, with its text set again each
        // time.
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.setCancelable(false);

        help.setOnClickListener(view -> {

            helpDialog.setData(" What is a Happy Point ? " +
                    "Happy points are some points you award your kid when your kid does something that makes you happy. It can be any good manners or simple chores like watering plants, arranging toys , reading books etc. Your kids can then Redeem these earned points and get gifts. " +
                    "- How to add Happy points ? " +
                    "Click on the “Happy” yellow button at the bottom of the home screen to provide happy points. " +
                    "- What is an Angry Point ? " +
                    "Angry points are some points you award your kid when your kid does something that makes you angry. It can be any bad manners, fighting with siblings etc. Just add what made you angry and give some points. When you give Angry points that many points will be reduced from total earned points. " +
                    "- How to add Angry points ? " +
                    "Click on the “Angry” black button at the bottom of the home screen to provide happy points. " +
                    "- How to effectively use the Happy and Angry points feature ? " +
                    "The Sellarel team suggests going for more Happy points and less Angry points. We added Angry points feature because it serves as an indicator to kids that any negative behavior will reduce their earned points. So kids are more likely to avoid negative behaviors. Happy Parenting ! " +
                    "- How to go to Point history ? " +
                    "You can tap on the Sellarel Points or area around it and it will go to the Point History page. OR you can tap on “Point History” on Menu (Menu for each kid is available at the top right of the home page). " +
                    "- How to go to the Stat and Report page ? " +
                    "There is a “Reports” option in the Kids menu. Also you can see a “Stat” icon at the right of the Sellarel Point display in home page. " +
                    "- How to go to the Wishlist page ? " +
                    "There is a “Wishlist” option in the Kids menu. Also you can tap on Wishlist summary view in home page and that will lead you to Wishlist page. " +
                    "- How to go to the Challenges page ? " +
                    "There is a “Challenges” option in the Kids menu. Also you can tap on Challenges summary view in home page and that will lead you to the Challenges page. ");

            helpDialog.show();
        });


        happyEarn.setOnClickListener(this);
        angryEarn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        settings.setOnClickListener(this);
        home.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Logger(this).logScreen("Main Screen");

        // Checked on every resume, so a change in pro status applies when the user returns. Pro
        // users get a margin view in place of the banner.
        if (Sellarel.getInstance().isIsProUser(this)) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.margin_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.margin_view).setVisibility(View.GONE);
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    public void setMainTitle(int position) {
        // The title is the name of the child at that pager index.
        mainTitle.setText(children.get(position).getName());
    }

    private void gotoDetailActivity(String templateName, Child child) {
        Intent intent = new Intent(this, DetailActivity.class);
        // child may be null, in which case no child-name extra is sent.
        if (child != null)
            intent.putExtra("child-name", child.getName());
        intent.putExtra("target-page", templateName);
        startActivityForResult(intent, Constants.INTENT_CODE_FROM_MAIN);

        // The menu slides in from the left; every other page slides in from the right.
        if (templateName.equals("menu-page"))
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        else
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        // Sets the static pause flag on Sellarel before this activity pauses for the new screen.
        Sellarel.didManuallyPaused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Children are reloaded first, because the returned screen may have added or removed some.
        children = Database.getChilds();
        // With no children left, whatever the result, the user is sent to add-child and this
        // screen closes.
        if (requestCode == Constants.INTENT_CODE_FROM_MAIN && resultCode == RESULT_OK || children.size() == 0) {
            if (children.size() == 0) {
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("target-page", "add-child-page");
                startActivity(intent);
                finish();
            } else {
                // Detaching the old adapter before attaching a new one makes the pager recreate
                // every page from the reloaded list. The dots and title are reset to page 0, then
                // moved to recentPosition only if that index still exists. Example: after deleting
                // the last of three children, recentPosition 2 is past the new last index 1, so
                // page 0 stays selected.
                viewPager.setAdapter(null);
                kidsViewPagerAdapter = new KidsViewPagerAdapter(this, children, this);
                viewPager.setAdapter(kidsViewPagerAdapter);
                populateIndicator();
                setIndicator(0);
                setMainTitle(0);
                if (children.size() - 1 >= recentPosition)
                    viewPager.setCurrentItem(recentPosition);
                // With an OK result, the returned intent's context extra is handled the same way
                // as at launch.
                handleIntent(data);
            }
        } else {
            // Other results rebuild the pager the same way but ignore the returned intent.
            viewPager.setAdapter(null);
            kidsViewPagerAdapter = new KidsViewPagerAdapter(this, children, this);
            viewPager.setAdapter(kidsViewPagerAdapter);
            populateIndicator();
            setIndicator(0);
            setMainTitle(0);
            if (children.size() - 1 >= recentPosition)
                viewPager.setCurrentItem(recentPosition);
        }
    }


    @Override
    public void onClick(View view) {
        // The current page is captured before navigating, so the same child is used now and
        // restored on return.
        recentPosition = viewPager.getCurrentItem();
        Logger logger = new Logger(this);
        switch (view.getId()) {

            case R.id.home_button:
                gotoDetailActivity("menu-page", children.get(recentPosition));
                logger.logEvent("Menu Button", null);
                break;
            case R.id.happy_button:
                gotoDetailActivity("happy-page", children.get(recentPosition));
                logger.logEvent("Happy Button", null);
                break;
            case R.id.angry_button:
                gotoDetailActivity("angry-page", children.get(recentPosition));
                logger.logEvent("Angry Button", null);
                break;
            case R.id.settings_button:
                gotoDetailActivity("settings-page", children.get(recentPosition));
                logger.logEvent("Settings Button", null);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        recentPosition = i;
        // The title and dot change only when the child and its name are present.
        if (children != null && children.get(i) != null && children.get(i).getName() != null) {
            setMainTitle(i);
            setIndicator(i);
        }
        // Non-pro users stay on the first child: selecting any other page raises the purchase
        // alert.
        if (!Sellarel.getInstance().isIsProUser(this) && i != 0)
            showNonProAlert();
    }

    private void addNewChallenge() {
        // This activity is passed as the ChallengesListener, and its callbacks below refresh the
        // pager.
        ChallengeSelectionDialog challengeSelectionDialog = new ChallengeSelectionDialog(this, null, this);
        challengeSelectionDialog.setCancelable(false);
        challengeSelectionDialog.show();
    }

    private void addNewWish() {
        // Pro users get an empty wish dialog; other users are sent to the purchase screen with
        // "wish-list".
        if (Sellarel.getInstance().isIsProUser(this)) {
            AddOrEditWishDialog addOrEditWishDialog = new AddOrEditWishDialog(this, null, this, null);
            addOrEditWishDialog.setCancelable(false);
            addOrEditWishDialog.show();
        } else
            gotoBuyProPage("wish-list");
    }

    private void showNonProAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.buy_pro);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.non_pro_message);
        // Both buttons return the pager to page 0; only OK also opens the purchase screen with
        // "add-sellarel".
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            gotoBuyProPage("add-sellarel");
            viewPager.setCurrentItem(0);
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> viewPager.setCurrentItem(0));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void populateIndicator() {
        // The dots are rebuilt from scratch, one per child, so their count and order match the
        // pager pages.
        container.removeAllViewsInLayout();
        int indicatorsCount = children.size();
        for (int i = 0; i < indicatorsCount; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 5 on each side, not scaled by screen density.
            layoutParams.setMargins(5, 0, 5, 0);
            ImageView indicator = new ImageView(this);
            indicator.setLayoutParams(layoutParams);
            indicator.setImageDrawable(getDrawable(R.drawable.scroll_indicator));

            container.addView(indicator);
        }
    }


    /**
     * Selects only the dot at position; an out-of-range position leaves every dot unselected. The
     * dot count is also reported as the child count user property.
     */
    private void setIndicator(int position) {
        int indicatorCount = container.getChildCount();
        new Logger(this).setUserProperty("Child_count", String.valueOf(indicatorCount));
        for (int i = 0; i < indicatorCount; i++) {
            if (i == position) {
                container.getChildAt(i).setSelected(true);
            } else {
                container.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each adapter callback opens the matching DetailActivity page for the tapped child, and the
     * result returns through onActivityResult.
     */
    @Override
    public void onPointsClicked(Child child) {
        gotoDetailActivity("point-list-page", child);
    }

    @Override
    public void onWishClicked(Child child) {
        gotoDetailActivity("Wish-list-page", child);
    }

    @Override
    public void onChallengeClicked(Child child) {
        gotoDetailActivity("challenges-page", child);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open child view takes the back press first; the activity closes only when none is
        // showing.
        if (childView != null) {
            childView.setVisibility(View.GONE);
            childView = null;
        } else {
            super.onBackPressed();
            Sellarel.didManuallyPaused = true;
        }
    }

    /**
     * Resets the buy-pro counter and marks the pause as manual before opening the purchase screen,
     * passing intentType as its "intent-type".
     */
    public void gotoBuyProPage(String intentType) {
        //navigate to buy pro activity
        Sellarel.didManuallyPaused = true;
        Sellarel.getInstance().resetBuyProInvokedCount();
        Intent intent = new Intent(this, BuyProActivity.class);
        intent.putExtra("intent-type", intentType);
        startActivity(intent);
    }

    public void gotoStatisticsPage() {
        Intent intent = new Intent(this, StatisticsActivity.class);
        // Uses recentPosition, so the statistics describe the child last selected or clicked.
        intent.putExtra("child-name", children.get(recentPosition).getName());
        startActivity(intent);
    }

    @Override
    public void challengeAdded() {
        // The listener callbacks only redraw pages from the existing adapter; the children list is
        // not reloaded here.
        kidsViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void challengeUpdated() {
        kidsViewPagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void wishUpdated() {
        kidsViewPagerAdapter.notifyDataSetChanged();
    }
}
