/*
 * Shows statistics for one child in a two-tab pager labelled Stat and Report. onCreate looks the
 * child up from the child-name extra, and onResume builds the pager adapter for that child, links
 * the tabs to the pager and wires the back and help buttons.
 */
package com.sellarel.sellarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.StatisticsViewPagerAdapter;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;

public class StatisticsActivity extends AppCompatActivity {

    private StatisticsViewPagerAdapter adapter;
    /**
     * Loaded once in onCreate and passed to each adapter built in onResume.
     */
    private Child child;
    private TabLayoutMediator mediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        String childName = getIntent().getStringExtra("child-name");
        // Database.getChild receives the extra as given, which is null when child-name is missing.
        child = Database.getChild(childName);
    }



    @Override
    public void onResume(){
        super.onResume();

        // Built in onResume, so every return to this screen makes a new adapter and a new mediator,
        // after the previous mediator is detached.
        ViewPager2 pager =
                findViewById(R.id.challenges_adapter);
        adapter =
                new StatisticsViewPagerAdapter(this, child);
        pager.setAdapter(adapter);



        TabLayout tabLayout = findViewById(R.id.tab_layout);
        String[] tabs_text = new String[]{"Stat", "Report"};

        // Detaching the old mediator first stops a second one from also driving this tab layout.
        if (mediator != null) mediator.detach();
        // Each tab title is read by page position, so the first page is labelled Stat and the
        // second Report.
        mediator = new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> tab.setText(tabs_text[position])
        );
        mediator.attach();

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.help_button).setOnClickListener(v -> helpDialog());
    }

    private void helpDialog(){
    }
}
