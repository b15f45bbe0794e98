/*
 * Menu screen for one child that turns taps into navigation or into actions that change stored
 * data. Every tappable row is routed to the single onClick. It either calls a goto method on the
 * hosting DetailActivity or opens a confirmation dialog, and most branches also log an event
 * through Logger. Resetting points and deleting the child run only after the dialog's positive
 * button. They act on the child's name in Database, show a toast, and then hand control back
 * through setOkAndFinish. The host must be a DetailActivity, since context is cast to it wherever
 * the screen navigates or finishes.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;

public class Settings extends Fragment implements View.OnClickListener {
    /**
     * Event names passed to Logger.logEvent. Each one is sent from exactly one onClick branch.
     */
    private static final String LOG_NAVIGATE_WISHLIST = "Wishlist";
    private static final String LOG_NAVIGATE_CHALLENGES = "Challenges";
    private static final String LOG_NAVIGATE_POINT_LIST = "Point List";
    private static final String LOG_NAVIGATE_RESET_POINT = "Reset point";
    private static final String LOG_NAVIGATE_REDEEM = "Navigate to Redeem";
    private static final String LOG_NAVIGATE_EDIT_PROFILE = "Edit Profile";
    private static final String LOG_NAVIGATE_DELETE_PROFILE = "Delete Sellarel";

    /**
     * Set in onAttach. It builds the Logger, the dialogs and the toasts, and is cast to
     * DetailActivity for navigation.
     */
    private Context context;
    private Child child;

    /**
     * The child is held in a field, and deleteSellarel and resetPoints key on its name. The name
     * also goes into the arguments, so a fragment the system rebuilds finds the child again.
     */
    public static Settings newInstance(Child child) {
        Settings fragment = new Settings();
        fragment.setArgs(child);
        return fragment;
    }

    private void setArgs(Child child) {
        this.child = child;
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        initViews(view);
    }

    private void initViews(View view) {
        // All eight rows share this fragment as their listener, so onClick tells them apart by
        // view id.
        view.findViewById(R.id.reset_point_container).setOnClickListener(this);
        view.findViewById(R.id.edit_profile_container).setOnClickListener(this);
        view.findViewById(R.id.redeem_container).setOnClickListener(this);
        view.findViewById(R.id.delete_sellarel).setOnClickListener(this);
        view.findViewById(R.id.point_history_container).setOnClickListener(this);
        view.findViewById(R.id.wishlist_container).setOnClickListener(this);
        view.findViewById(R.id.challenges_container).setOnClickListener(this);
        view.findViewById(R.id.reports_container).setOnClickListener(this);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this screen logs it again.
        new Logger(context).logScreen("Settings Screen");
    }

    @Override
    public void onClick(View v) {
        // A new Logger is built for each tap from the attached context.
        Logger logger = new Logger(context);
        switch (v.getId()) {
            // This branch navigates without logging an event.
            case R.id.reports_container:
                ((DetailActivity) context).gotoStatisticsPage(true);
                break;
            case R.id.challenges_container:
                ((DetailActivity) context).gotoChallengesPage(true);
                logger.logEvent(LOG_NAVIGATE_CHALLENGES, null);
                break;
            case R.id.wishlist_container:
                ((DetailActivity) context).gotoWishListPage(true);
                logger.logEvent(LOG_NAVIGATE_WISHLIST, null);
                break;
            case R.id.point_history_container:
                ((DetailActivity) context).gotoPointListPage(true);
                logger.logEvent(LOG_NAVIGATE_POINT_LIST, null);
                break;
            // The event is logged as soon as the dialog opens, whether or not the user then
            // confirms.
            case R.id.reset_point_container:
                showAlertDialog();
                logger.logEvent(LOG_NAVIGATE_RESET_POINT, null);
                break;
            case R.id.redeem_container:
                ((DetailActivity) context).gotoRedeemPage(null);
                logger.logEvent(LOG_NAVIGATE_REDEEM, null);
                break;
            case R.id.edit_profile_container:
                ((DetailActivity) context).gotoEditProfilePage();
                logger.logEvent(LOG_NAVIGATE_EDIT_PROFILE, null);
                break;
            case R.id.delete_sellarel:
                showDeleteAlert();
                logger.logEvent(LOG_NAVIGATE_DELETE_PROFILE, null);
                break;
        }
    }

    /**
     * The dialog is cancelable, so the back button dismisses it just like Cancel, whose handler is
     * empty. Only Reset calls resetPoints.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.reset_points);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.reset_point_message);
        alertDialog.setPositiveButton(R.string.reset, (dialog, which) -> resetPoints());
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alertDialog.show();
    }

    /**
     * Same shape as showAlertDialog, except that Delete leads to deleteSellarel.
     */
    private void showDeleteAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.delete_sellarel);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.delete_sellarel_message);
        alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> deleteSellarel());
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alertDialog.show();
    }

    private void deleteSellarel() {
        // Deletes by the child's name, so the child field must be set. The toast is raised with
        // the activity context before setOkAndFinish closes the screen.
        Database.deleteChild(child.getName());
        Toast.makeText(context, getString(R.string.delete_sellarel_success), Toast.LENGTH_SHORT).show();
        ((DetailActivity) context).setOkAndFinish(false);
    }

    private void resetPoints() {
        // Same sequence as deleteSellarel, but it clears the child's points instead of removing
        // the child.
        Database.resetChildPoints(child.getName());
        Toast.makeText(context, getString(R.string.points_reset_success_message), Toast.LENGTH_SHORT).show();
        ((DetailActivity) context).setOkAndFinish(false);
    }
}
