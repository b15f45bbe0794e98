/*
 * Lists one child's wishes in a vertical RecyclerView and lets the user add new ones. The child
 * comes from newInstance or, after the system rebuilds the fragment, from Database by the name
 * saved in the arguments; with no child, the host DetailActivity is told to finish. Only pro users
 * can add, through AddOrEditWishDialog, which reports back through wishUpdated so the list
 * reloads. Other users are sent to the purchase page instead.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.adapters.WishlistAdapter;
import com.sellarel.sellarel.dialogs.AddOrEditWishDialog;
import com.sellarel.sellarel.listeners.WishListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomButton;

public class WishList extends Fragment implements WishListener {

    private RecyclerView recyclerView;
    private Context context;
    private Child child;
    private WishlistAdapter adapter;
    private Wish selectedWish;

    /**
     * The child is held in a field, and its name in the arguments, so an instance rebuilt by the
     * system finds the child again in onViewCreated.
     */
    public static WishList newInstance(Child child) {
        WishList myFragment = new WishList();

        myFragment.setArgs(child);

        return myFragment;
    }

    private void setArgs(Child child) {
        this.child = child;
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wish_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the child by name when the fragment was recreated without the field set.
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        // The host is cast to DetailActivity, so this fragment can only be shown inside that
        // activity; with no child to show, it finishes with a false result.
        if (child == null) {
            ((DetailActivity) context).setOkAndFinish(false);
        } else {
            initViews(view);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.wishlist_adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new WishlistAdapter(context, child);
        // Registering the list lets long presses on wish rows open a context menu.
        registerForContextMenu(recyclerView);
        recyclerView.setAdapter(adapter);

        CustomButton addWishButton = view.findViewById(R.id.add_Wish_button);
        addWishButton.setOnClickListener(v -> addNewWish());
    }

    private void addNewWish() {
        if (Sellarel.getInstance().isIsProUser(context)) {
            // The dialog gets this fragment as its WishListener and is made non-cancelable, so
            // back presses and outside touches don't dismiss it.
            AddOrEditWishDialog dialog = new AddOrEditWishDialog(context, child, this, null);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Sets the shared didManuallyPaused flag on Sellarel before opening the purchase page,
            // passing the "wish-list" string.
            Sellarel.didManuallyPaused = true;
            ((DetailActivity) context).gotoBuyProPage("wish-list");
        }

    }

    @Override
    public void wishUpdated() {
        // The reload is posted 300 ms later on a Handler bound to the calling thread's Looper
        // instead of running at once.
        new Handler().postDelayed(() -> adapter.refresh(), 300);
    }
}
