/*
 * Supplies onboarding pages for a ViewPager, one per OnBoardItem, each showing that item's image
 * resource. instantiateItem adds the inflated view to the container and returns that same view as
 * the page key. isViewFromObject matches by identity, and destroyItem removes the view, casting it
 * to LinearLayout, which needs onboard_item's root to be one.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.models.OnBoardItem;

import java.util.ArrayList;

public class OnBoardAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<OnBoardItem> onBoardItems;


    public OnBoardAdapter(Context mContext, ArrayList<OnBoardItem> onBoardItems) {
        this.mContext = mContext;
        this.onBoardItems = onBoardItems;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.onboard_item, container, false);
        OnBoardItem onboardItem = onBoardItems.get(position);
        ImageView imageView = view.findViewById(R.id.iv_onboard);
        imageView.setImageResource(onboardItem.getImageID());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout)object);
    }

    @Override
    public int getCount() {
        return onBoardItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }
}
