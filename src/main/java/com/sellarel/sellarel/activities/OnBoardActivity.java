/*
 * Shows a swipeable tutorial of nine images in a ViewPager, with a row of dot indicators that
 * follows the current page and a get-started button that slides in on the last page. onCreate
 * fills the item list, hands it to OnBoardAdapter, then builds one dot per adapter page. The page
 * listener redraws the dots and, outside the help flow, swaps the dots for the button by comparing
 * the new page with previous_pos. The intent-type extra decides whether leaving returns to the
 * caller or goes on to LockActivity.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.OnBoardAdapter;
import com.sellarel.sellarel.models.OnBoardItem;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomButton;

import java.util.ArrayList;

public class OnBoardActivity extends AppCompatActivity {

    private ViewPager onboard_pager;
    private OnBoardAdapter mAdapter;
    private CustomButton btn_get_started;
    private LinearLayout pager_indicator;
    private ImageView[] dots;
    private int dotsCount;
    private ImageView closeButton;
    private String intentType;
    /**
     * Holds the last selected page as position + 1, so it is one-based and 0 means no page change
     * yet; onPageSelected compares it with dotsCount to tell arriving at the last page from
     * leaving it.
     */
    int previous_pos = 0;

    /**
     * Filled by loadData before the adapter is built, and the adapter receives this same list.
     */
    ArrayList<OnBoardItem> onBoardItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the content view is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);

        btn_get_started = findViewById(R.id.btn_get_started);
        onboard_pager = findViewById(R.id.pager_introduction);
        pager_indicator = findViewById(R.id.viewPagerCountDots);

        // Null when the extra is absent; every check below puts the literal first, so null simply
        // takes the non-help path.
        intentType = getIntent().getStringExtra("intent-type");

        // used to load the data for ViewPager
        loadData();
        closeButton = findViewById(R.id.close);
        // loadData must already have run, since the adapter is given onBoardItems here.
        mAdapter = new OnBoardAdapter(OnBoardActivity.this, onBoardItems);
        onboard_pager.setAdapter(mAdapter);
        onboard_pager.setCurrentItem(0);

        // When opened from help, close only finishes this screen; otherwise close goes on to
        // LockActivity, the same as the get-started button.
        if("from-help".equals(intentType)){
            closeButton.setOnClickListener(v -> stopActivity());
        } else {
            closeButton.setOnClickListener(v -> gotoNextActivity());
        }

        onboard_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to the unselected drawable, then marks the one at position;
                // dots has dotsCount entries, one per adapter page.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(OnBoardActivity.this, R.drawable.non_selected_item_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(OnBoardActivity.this, R.drawable.selected_item_dot));

                if (!"from-help".equals(intentType)) {
                    // With nine pages, moving from position 7 to 8 gives position + 1 = 9 =
                    // dotsCount and previous_pos = 8 = dotsCount - 1, so the button slides in;
                    // moving back from 8 to 7 gives 8 = dotsCount - 1 with previous_pos = 9, so it
                    // slides out. Jumps that skip these neighbouring pages match neither branch.
                    if (position + 1 == dotsCount && previous_pos == dotsCount - 1) {
                        show_animation();

                    } else if (position + 1 == dotsCount - 1 && previous_pos == dotsCount) {
                        hide_animation();

                    }
                    // Only updated outside the help flow, where the button is never shown.
                    previous_pos = position + 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_get_started.setOnClickListener(v -> gotoNextActivity());
        // Runs last because it reads the page count from mAdapter; it marks dot 0 as selected to
        // match setCurrentItem(0), which ran before the listener was attached and so did not reach
        // onPageSelected.
        setUiPageViewController();
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger logger = new Logger(this);
        logger.logScreen("Guide Screen");
    }

    /**
     * Help flow exit: logs the visit and returns to whatever screen started this one, without
     * opening another.
     */
    private void stopActivity(){
        Logger logger = new Logger(this);
        logger.logEvent("Visited Guide Screen", null);
        finish();
    }

    /**
     * Logs the same event as stopActivity, then opens LockActivity with intent-type lock-unlock
     * and finishes so this screen is removed from the back stack.
     */
    private void gotoNextActivity(){
        Logger logger = new Logger(this);
        logger.logEvent("Visited Guide Screen", null);
        Intent intent = new Intent(OnBoardActivity.this, LockActivity.class);
        intent.putExtra("intent-type", "lock-unlock");
        startActivity(intent);
        finish();
    }

    public void loadData() {

        // Page order follows this array; adding or removing entries changes the dot count and the
        // last-page position the animations test, with no other edit needed.
        int[] image_array = {
                R.drawable.tut_1,
                R.drawable.tut_2,
                R.drawable.tut_3,
                R.drawable.tut_4,
                R.drawable.tut_5,
                R.drawable.tut_6,
                R.drawable.tut_7,
                R.drawable.tut_8,
                R.drawable.tut_9};

        for (int image : image_array) {
            onBoardItems.add(new OnBoardItem(image));
        }
    }

    /**
     * Hides the dots and slides the button in; the button is made visible when the animation
     * starts, so it is drawn during the slide.
     */
    public void show_animation() {
        pager_indicator.setVisibility(View.GONE);
        Animation slideUp = AnimationUtils.loadAnimation(OnBoardActivity.this, R.anim.slide_up_anim);
        btn_get_started.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_get_started.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_get_started.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reverse of show_animation: the button stays visible while it slides out and is only removed,
     * with the dots restored, once the animation ends.
     */
    public void hide_animation() {
        Animation slideDown = AnimationUtils.loadAnimation(OnBoardActivity.this, R.anim.slide_down_anim);
        btn_get_started.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_get_started.clearAnimation();
                btn_get_started.setVisibility(View.GONE);
                pager_indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds one ImageView per adapter page inside pager_indicator, each with 6-pixel side
     * margins. Selecting dots[0] needs at least one page; the nine images from loadData give nine
     * dots.
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(OnBoardActivity.this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(OnBoardActivity.this, R.drawable.non_selected_item_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);
            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(OnBoardActivity.this, R.drawable.selected_item_dot));
    }
}
