package com.sellarel.sellarel.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.sellarel.sellarel.fragments.ReportsFragment;
import com.sellarel.sellarel.fragments.StatsFragment;
import com.sellarel.sellarel.models.Child;

/**
 * The Statistics view has two tabs. This is the adapter that controls creating/inflating and binding them.
 */
public class StatisticsViewPagerAdapter extends FragmentStateAdapter {

    /**
     * The child passed on to the fragments.
     */
    private final Child child;

    /**
     * Constructor for the class
     *
     * @param activity is the {@link FragmentActivity} hosting the fragments
     * @param child is a {@link Child} instance needed by the fragments.
     */
    public StatisticsViewPagerAdapter(@NonNull FragmentActivity activity, Child child) {
        super(activity);


        this.child = child;
    }

    /**
     * The createFragment overridden method. `ReportsFragment` and `StatsFragment` are created from here
     * @param position is the current position in the ViewPager
     * @return the appropriate instance of {@link Fragment} depending on the position of the adapter.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 is the stats tab; every other position, which can only be 1 while
        // getItemCount returns 2, gets the reports tab.
        if (position == 0)
            return StatsFragment.newInstance(child);
        else
            return ReportsFragment.newInstance(child);
    }

    /**
     * getItemCount is the number of pages in the adapter
     * @return number of items, always 2
     */
    @Override
    public int getItemCount() {
        // Must stay in step with createFragment, which only tells position 0 apart from the rest;
        // a higher count would add more reports pages.
        return 2;
    }
}
