/*
 * Builds the menu screen by wiring every row to this fragment as its click listener. onClick then
 * sends each row to a navigation method on the host DetailActivity, logging analytics events for
 * some choices. The remove-ads row is hidden for pro users. The screen view is logged on every
 * resume.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.utils.Logger;

public class Menu extends Fragment implements View.OnClickListener {


    private Context context;

    public static Menu newInstance() {
        return new Menu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Pro status is checked once, when the view is created, so the remove-ads row's visibility
        // is not updated until the view is rebuilt.
        if(Sellarel.getInstance().isIsProUser(context))
            view.findViewById(R.id.remove_ads_container).setVisibility(View.GONE);
        else
            view.findViewById(R.id.remove_ads_container).setVisibility(View.VISIBLE);



        // Only these two rows are enabled explicitly; the others keep whatever enabled state the
        // layout gives them.
        view.findViewById(R.id.add_sellarel_container).setEnabled(true);
        view.findViewById(R.id.add_sellarel_container).setOnClickListener(this);
        view.findViewById(R.id.backup_restore_container).setEnabled(true);
        view.findViewById(R.id.backup_restore_container).setOnClickListener(this);
        view.findViewById(R.id.reset_password_container).setOnClickListener(this);
        view.findViewById(R.id.remove_ads_container).setOnClickListener(this);
        view.findViewById(R.id.share_container).setOnClickListener(this);
        view.findViewById(R.id.help_container).setOnClickListener(this);
        view.findViewById(R.id.select_sellarel_container).setOnClickListener(this);
        view.findViewById(R.id.add_challenge_container).setOnClickListener(this);
        view.findViewById(R.id.add_wish_container).setOnClickListener(this);
        view.findViewById(R.id.reports_container).setOnClickListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged in onResume rather than at creation, so coming back to the menu from another
        // screen logs it again.
        Logger logger = new Logger(context);
        logger.logScreen("Menu Screen");

    }

    /**
     * Every branch marks the host as manually paused before navigating, except add-challenge and
     * add-wish. Add-sellarel and backup are pro-only; other users are sent to the buy page with a tag
     * naming where they came from.
     */
    @Override
    public void onClick(View view) {
        Logger logger = new Logger(context);
        int id = view.getId();
        if (id == R.id.add_sellarel_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            if(Sellarel.getInstance().isIsProUser(context)) {
                ((DetailActivity) context).gotoAddChildFragment(false);
                logger.logEvent("Add Child", null);
            }
            else
                ((DetailActivity) context).gotoBuyProPage("add-sellarel");

        } else if (id == R.id.reset_password_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).gotoResetPassCodePage();

        } else if (id == R.id.select_sellarel_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).gotoSelectChildScreen();

        } else if (id == R.id.add_challenge_container) {
            ((DetailActivity)context).gotoMainActivity("add-challenge", 0);
        } else if (id == R.id.add_wish_container) {
            ((DetailActivity)context).gotoMainActivity("add-wish", 0);


        } else if (id == R.id.backup_restore_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            // The "Goto Backup" event is logged only for pro users; non-pro users go to the buy
            // page tagged backup-page with no event.
            if(Sellarel.getInstance().isIsProUser(context)) {
                ((DetailActivity) context).gotoBackupPage("normal-backup-restore");
                logger.logEvent("Goto Backup", null);
            }
            else
                ((DetailActivity) context).gotoBuyProPage("backup-page");
        } else if (id == R.id.remove_ads_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).gotoBuyProPage("normal");

        } else if (id == R.id.help_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).gotoGuideScreen();

        } else if (id == R.id.share_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).shareApp();
            // Logged after the host's share call returns, whether or not anything was actually
            // shared.
            logger.logEvent("Shared App", null);
        } else if (id == R.id.reports_container) {
            ((DetailActivity)context).setManuallyPaused(true);
            ((DetailActivity) context).gotoStatisticsPage(false);
        }



    }
}
