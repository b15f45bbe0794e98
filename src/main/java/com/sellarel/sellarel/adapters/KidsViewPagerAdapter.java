/*
 * Builds one dashboard page per child for a ViewPager, showing the avatar, total points, today's
 * happy and angry points, and challenge and wishlist counts read from Database. instantiateItem
 * inflates a page, stores its text views in adapter fields and then calls refreshData, which
 * writes into whatever views those fields hold at that moment. A later call to refreshData
 * therefore fills the most recently built page, whichever child it is given. getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged rebuilds every page and runs refreshData again
 * for each.
 */
package com.sellarel.sellarel.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.listeners.KidsPagerListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class KidsViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final RealmResults<Child> children;
    private final KidsPagerListener listener;
    /**
     * Shared by all pages and overwritten on each instantiateItem, so they always point at the
     * last page built.
     */
    private CustomTextView allChallengesCount, expiringTodayCount, wishlistItemCount, wishlistRedeemableCount, pointText, angryPoints, happyPoints;
    private final LayoutInflater mLayoutInflater;


    public KidsViewPagerAdapter(Context context, RealmResults<Child> children, KidsPagerListener listener){
        this.context = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.children = children;
        this.listener = listener;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.cell_pager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageview);
        pointText = itemView.findViewById(R.id.points_text);
        happyPoints = itemView.findViewById(R.id.happy_points);
        angryPoints = itemView.findViewById(R.id.angry_points);
        wishlistItemCount = itemView.findViewById(R.id.wishlist_items_count);
        wishlistRedeemableCount = itemView.findViewById(R.id.wishlist_redeemable_count);
        allChallengesCount = itemView.findViewById(R.id.all_challenges_count);
        expiringTodayCount = itemView.findViewById(R.id.expiring_today_count);
        // The cast needs this adapter to be built with a MainActivity context, otherwise the click
        // throws ClassCastException.
        itemView.findViewById(R.id.statistics).setOnClickListener(v -> ((MainActivity)context).gotoStatisticsPage());

        // Must come after the findViewById calls above, because refreshData writes into the fields
        // they just set.
        refreshData(children.get(position));

        byte[] bytes =  children.get(position).getImage();
        // With no image bytes the ImageView keeps whatever the layout gives it.
        if (bytes != null){
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            GlideApp.with(context)
                    .load(bmp)
                    .centerCrop()
                    .into(imageView);
        }

        // Add the page view to the ViewPager
        container.addView(itemView);

        // Open wishlist, challenges or points of this child
        itemView.findViewById(R.id.wish_card).setOnClickListener(v -> listener.onWishClicked(children.get(position)));
        // Click handlers look up children.get(position) when clicked, not when the page is built.
        itemView.findViewById(R.id.challenge_card).setOnClickListener(v -> listener.onChallengeClicked(children.get(position)));
        itemView.findViewById(R.id.top).setOnClickListener(v -> listener.onPointsClicked(children.get(position)));

        // The returned view is also the page key that isViewFromObject and destroyItem work with.
        return itemView;
    }

    /**
     * Runs a separate Database query per count, each by child name. Happy and angry text is set
     * only for counts above zero, so a count of 3 shows "+3", an angry count of 2 shows "-2", and
     * zero leaves the layout's text as it is.
     */
    public void refreshData(Child child){
        startCountAnimation(child.getTotalPoints(), pointText);

        int happyCount = Database.getHappyPointsOfDay(child.getName()).intValue();
        if (happyCount > 0){
            happyPoints.setText(String.format("+%s",happyCount));
        }

        int angryCount = Database.getAngryPointsOfDay(child.getName()).intValue();
        if (angryCount > 0){
            angryPoints.setText(String.format("-%s",angryCount));
        }

        allChallengesCount.setText(String.valueOf(Database.allActiveChallengeCount(child.getName())));
        expiringTodayCount.setText(String.valueOf(Database.expiringChallengeCount(child.getName())));
        wishlistItemCount.setText(String.valueOf(Database.allActiveWishCount(child.getName())));
        // The child's total points serve as the budget for deciding which wishes are redeemable.
        wishlistRedeemableCount.setText(String.valueOf(Database.redeemableWishCount(child.getName(), child.getTotalPoints())));



    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * The duration of 0 puts the final number in place with no visible count-up. The size checks
     * run from the largest magnitude down, so 2000000 gets _20ssp rather than _30ssp, and 15000 or
     * -15000 gets _30ssp. Values from -9999 to 9999 keep the text size the view already has.
     */
    private void startCountAnimation(int point, CustomTextView textView) {

        ValueAnimator animator = ValueAnimator.ofInt(0, point);
        animator.setDuration(0);
        if (point > 999999){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._20ssp));
        }else if (point > 9999){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._30ssp));
        }
        else if (point < -999999){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._20ssp));
        }
        else if (point < -9999){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._30ssp));
        }

        animator.addUpdateListener(animation -> textView.setText(animation.getAnimatedValue().toString()));
        animator.start();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as stale, so the ViewPager destroys and re-creates all pages on each
        // notifyDataSetChanged instead of keeping old counts.
        return POSITION_NONE;
    }
}
