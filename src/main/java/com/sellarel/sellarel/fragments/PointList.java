/*
 * Shows one child's point records in a list under a header with the child's picture, total, happy
 * and angry points, and lets the user delete a record through a context menu or a left swipe, undo
 * a swipe, or edit a record. After every delete, undo or edit, the child and the record list are
 * fetched again from Database and the header texts are rewritten. Long-click, swipe and the
 * context menu share two fields: longClickedItem, which the long-click sets before the menu opens,
 * and redeemIndex, which setIndex recomputes and which limits which rows may be changed.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.google.android.material.snackbar.Snackbar;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.adapters.PointListAdapter;
import com.sellarel.sellarel.adapters.PointListTouchHelper;
import com.sellarel.sellarel.dialogs.PointsEditDialog;
import com.sellarel.sellarel.listeners.PointEditListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

import java.util.Date;

public class PointList extends Fragment implements PointListTouchHelper.PointListTouchHelperListener, PointEditListener {
    private Context context;
    private PointListAdapter adapter;
    private CustomTextView totalPoints, happyPoints, angryPoints;
    private Child child;
    /**
     * Swapped for a fresh query after each change; adapter positions are used as indexes into it,
     * so it must match the rows on screen.
     */
    private RealmResults<Points> points;
    /**
     * Set by the long-click listener just before showContextMenu; onCreateContextMenu, the delete
     * dialog and save(note, point) all read it later, so it must not change between the long-click
     * and the chosen action.
     */
    private int longClickedItem;
    /**
     * Rows at positions up to redeemIndex + 1 may be long-clicked or swiped; later rows are
     * locked.
     */
    private int redeemIndex;

    /**
     * The child is kept in a field, and its name in the arguments bundle, so a fragment rebuilt by
     * the system finds the child again in onViewCreated.
     */
    public static PointList newInstance(Child child) {
        PointList f = new PointList();
        f.setArgs(child);
        return f;
    }

    /**
     * Only the name goes into the bundle; a null child stores a null name, and onViewCreated then
     * finds no child and finishes the activity.
     */
    private void setArgs(Child child) {
        this.child = child;
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_point_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the system rebuilds the fragment the field is null, so the child is looked up
        // again by the stored name.
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        if (child == null)
            ((DetailActivity) context).setOkAndFinish(false);
        else initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DetailActivity) context).helpDialogButtonVisibility(true);
        new Logger(context).logScreen("Point List Screen");
    }

    private void initViews(View view) {

        points = Database.getPointListForChild(child.getName());

        // Must run before the long-click and swipe handlers are set up, since both read
        // redeemIndex.
        setIndex(points);

        CircleImageView profileImage = view.findViewById(R.id.profile_img);
        totalPoints = view.findViewById(R.id.points_text);

        // Sized once from the starting total; later updates change only the text.
        setFontSize(child.getTotalPoints(), totalPoints);

        Bitmap bitmap = BitmapFactory.decodeByteArray(child.getImage(), 0, child.getImage().length);
        GlideApp.with(context).load(bitmap).centerCrop().into(profileImage);
        totalPoints.setText(String.valueOf(child.getTotalPoints()));

        happyPoints = view.findViewById(R.id.happy_points);
        angryPoints = view.findViewById(R.id.angry_points);

        angryPoints.setText(String.format("-%s", child.getAngryPoints()));
        happyPoints.setText(String.format("+%s", child.getHappyPoints()));

        view.findViewById(R.id.statistics).setOnClickListener(v -> ((DetailActivity) context).gotoStatisticsPage(true));

        view.findViewById(R.id.redeem_button).setOnClickListener(v -> ((DetailActivity) context).gotoRedeemPage(null));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // With no records no adapter or touch helper is created, so the swipe, menu and save paths
        // are never reached.
        if (points.size() == 0) {
            view.findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.empty_list_text).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new PointListAdapter(points, context, child.getName());

            // Registering lets the v.showContextMenu() call in the long-click listener reach
            // onCreateContextMenu below.
            registerForContextMenu(recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setOnLongItemClickListener((v, position) -> {
                // With types [happy, angry, redeem, happy], redeemIndex is 1, so positions 0 to 2
                // open the menu and position 3 gets the toast.
                if (position <= redeemIndex + 1) {
                    longClickedItem = position;
                    v.showContextMenu();
                } else
                    Toast.makeText(context, "You cannot edit/delete a point when you have a redeemed point before it", Toast.LENGTH_SHORT).show();
            });
            // No drag directions and only a left swipe; canBeMoved decides which rows can actually
            // be swiped.
            PointListTouchHelper listTouchHelper = new PointListTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(listTouchHelper).attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Shrinks the text for long numbers: 12345 gets 30ssp, 1000000 gets 20ssp, and -50000 gets
     * 30ssp. The larger limits are checked first so that they win; values from -9999 to 9999 keep
     * the layout's size.
     */
    private void setFontSize(int value, CustomTextView textView) {
        if (value > 999999)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._20ssp));
        else if (value > 9999)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._30ssp));
        else if (value < -999999)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._20ssp));
        else if (value < -9999)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._30ssp));


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = ((DetailActivity) context).getMenuInflater();
        // Redeem and challenge records get the menu without an edit entry, so only other types can
        // reach save(note, point).
        if ("redeem".equals(points.get(longClickedItem).getType()) || "challenge".equals(points.get(longClickedItem).getType()))
            inflater.inflate(R.menu.item_menu_without_edit, menu);
        else
            inflater.inflate(R.menu.item_menu, menu);

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                showAlertDialog();
                return true;

            case R.id.edit:
                // The dialog reports back through save(note, point) of this fragment, which edits
                // the record at longClickedItem.
                Points point = points.get(longClickedItem);
                PointsEditDialog dialog = new PointsEditDialog(context, null, point.getNote(), point.getPoint(), point.getType(), false, this);
                dialog.setCancelable(false);
                dialog.show();
                return true;
        }
        // Every item id is reported as handled.
        return true;
    }

    // redeemIndex is the position just before the first redeemed point, or the last position if none
    private void setIndex(RealmResults<Points> pointsList) {
        // The loop ends by pushing i past the end. Example: types [happy, redeem, redeem] give 0;
        // with no redeem and three records it stays 2; an empty list gives -1.
        redeemIndex = pointsList.size() - 1;
        int i = 0;
        while (i < pointsList.size()) {
            if (pointsList.get(i).getType().equals("redeem")) {
                redeemIndex = i - 1;
                i = pointsList.size();
            } else
                i++;
        }
    }

    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.delete_point);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.delete_point_message);
        // The position is read when Delete is pressed, not when the dialog opens.
        alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> deletePoint(longClickedItem));
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alertDialog.show();
    }

    private void deletePoint(int position) {
        Points point = points.get(position);
        Database.deletePoint(child, point);
        // Child and list are fetched again, since the deletion changed the totals and the records.
        child = Database.getChild(child.getName());
        points = Database.getPointListForChild(child.getName());
        // Removal is signalled first for the animation; the range change then rebinds all
        // remaining rows because their positions have shifted.
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(0, points.size());
        totalPoints.setText(String.valueOf(child.getTotalPoints()));
        angryPoints.setText(String.format("-%s", child.getAngryPoints()));
        happyPoints.setText(String.format("+%s", child.getHappyPoints()));
        // Recomputed because the deleted row may have been the redeem record or may have come
        // before it.
        setIndex(points);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof PointListAdapter.PointListViewHolder) {
            // The values are copied before deletePoint, because the record is removed from the
            // database right after and the undo needs them to rebuild it.
            Points point = points.get(viewHolder.getAdapterPosition());
            showSnackBarWithUndo(point.getName(), point.getPoint(), point.getCreatedAt(), point.getType(), point.getNote(), point.getImage());
            deletePoint(viewHolder.getAdapterPosition());
        }
    }


    @Override
    public boolean canBeMoved(RecyclerView recyclerView, RecyclerView.ViewHolder firstHolder) {
        // Same limit as the long-click, so locked rows cannot be swiped away.
        return firstHolder.getAdapterPosition() <= redeemIndex + 1;
    }

    private void showSnackBarWithUndo(String name, int point, Date createdAt, String type, String note, byte[] image) {
        // The Undo handler keeps the copied values, so a restore works until the 3000 ms snackbar
        // is gone.
        Snackbar.make(((DetailActivity) context).findViewById(android.R.id.content), "1 item removed", 3000)
                .setAction("Undo", view -> {
                    Database.restorePoint(child, name,
                            point, createdAt, type, note, image);
                    child = Database.getChild(child.getName());
                    points = Database.getPointListForChild(child.getName());
                    totalPoints.setText(String.valueOf(child.getTotalPoints()));
                    angryPoints.setText(String.format("-%s", child.getAngryPoints()));
                    happyPoints.setText(String.format("+%s", child.getHappyPoints()));
                    redeemIndex += 1;
                    // The restored row's position is not known here, so the whole list is redrawn
                    // before setIndex recomputes the limit.
                    adapter.notifyDataSetChanged();
                    setIndex(points);
                })
                .setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary)).show();
    }

    @Override
    public void refresh(String name) {

    }

    @Override
    public void save(String category, String name, String point, String previousName, String forcedCategory) {

    }

    @Override
    public void save(String note, String point) {
        // Database.editPoint gets the new note and point as text along with the child; the list
        // and header are then reloaded the same way as after a delete.
        Database.editPoint(points.get(longClickedItem), note, point, child);
        child = Database.getChild(child.getName());
        points = Database.getPointListForChild(child.getName());
        totalPoints.setText(String.valueOf(child.getTotalPoints()));
        angryPoints.setText(String.format("-%s", child.getAngryPoints()));
        happyPoints.setText(String.format("+%s", child.getHappyPoints()));
        adapter.notifyDataSetChanged();
    }
}
