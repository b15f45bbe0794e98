/*
 * Shows a child's challenges in a two-tab pager, Active and Expired, with a button that opens the
 * challenge selection dialog. The child comes from newInstance or, for a rebuilt instance, from a
 * lookup by the name stored in the arguments. If neither gives a child, the host finishes with a
 * not-OK result. Adding or updating a challenge triggers a delayed adapter.notifyChild, and so
 * does selecting a page while the app-wide refreshChallengeViewPager flag is set.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.adapters.ChallengesViewPagerAdapter;
import com.sellarel.sellarel.dialogs.ChallengeSelectionDialog;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomButton;

public class Challenges extends Fragment implements ChallengesListener {


    private Context context;
    private ViewPager2 viewPager;
    private ChallengesViewPagerAdapter adapter;
    private Child child;

    /**
     * The child is kept in a field, and its name in the fragment arguments, so an instance the
     * system rebuilds finds the child again.
     */
    public static Challenges newInstance(Child child) {
        Challenges fragment = new Challenges();
        fragment.setArgs(child);
        return fragment;
    }

    private void setArgs(Child child) {
        this.child = child;
        Bundle args = new Bundle();
        // A null child stores a null name here instead of throwing.
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_challenges, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a rebuilt instance has a null field here, so only that case does the name lookup.
        if(child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        if(child == null)
            ((DetailActivity)context).setOkAndFinish(false);
        else
            initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initViews(View view) {

        viewPager = view.findViewById(R.id.challenges_adapter);
        adapter = new ChallengesViewPagerAdapter(context,child,this);
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The flag is cleared before refreshing, so one set flag causes one refresh on the
                // next page change.
                if(Sellarel.getInstance().refreshChallengeViewPager){
                    Sellarel.getInstance().refreshChallengeViewPager = false;
                    challengeUpdated();
                }
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Titles are indexed by pager position and cover positions 0 and 1.
        String[] tabTitles = new String[] { "Active", "Expired"};
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position])
        ).attach();

        CustomButton addChallenge = view.findViewById(R.id.add_challenge_button);
        addChallenge.setOnClickListener(v -> addNewChallenge());
    }

    private void addNewChallenge() {
        // Passes this fragment as the ChallengesListener and makes the dialog non-cancelable.
        ChallengeSelectionDialog dialog = new ChallengeSelectionDialog(context,child,this);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void challengeAdded() {
        challengeUpdated();
    }

    @Override
    public void challengeUpdated() {
        // Waits 500 ms on a Handler bound to the calling thread's looper before telling the
        // adapter to refresh. Each call schedules its own refresh.
        new Handler().postDelayed(() -> adapter.notifyChild(), 500);
    }
}
