/*
 * Lists master point items of one fixed type in a RecyclerView. Depending on edit mode, a tapped
 * row either reports its name and point to a TipsItemClickListener or opens a PointsEditDialog for
 * that item. The adapter hands itself to each dialog as the PointEditListener, so the dialog's
 * save calls back into save here. That save writes through Database, and refresh then re-queries
 * the category and redraws the list. The type string given at construction scopes every insert and
 * query this adapter makes.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.dialogs.PointsEditDialog;
import com.sellarel.sellarel.listeners.PointEditListener;
import com.sellarel.sellarel.listeners.TipsItemClickListener;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class TipsListAdapter extends RecyclerView.Adapter<TipsListAdapter.TipsViewHolder> implements PointEditListener {

    private final Context context;
    private final TipsItemClickListener listener;
    /**
     * Always replaced as a whole by changeData or refresh; never edited in place.
     */
    private RealmResults<MasterPointItem> points;
    /**
     * Read only while binding rows; it starts false, so rows begin in select mode.
     */
    private boolean isEditMode;
    private final String type;

    public TipsListAdapter(RealmResults<MasterPointItem> points, Context context, TipsItemClickListener listener, String type) {
        this.points = points;
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    public void changeData(RealmResults<MasterPointItem> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TipsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tips_point_list, parent, false);

        return new TipsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final TipsViewHolder holder, final int position) {
        final MasterPointItem point = points.get(position);
        holder.name.setText(point.getName());
        holder.point.setText(String.valueOf(point.getPoint()));

        // In edit mode a tap edits the item through a dialog that reports back to this adapter;
        // otherwise the item's name and point go to the listener.
        if (isEditMode) {
            holder.edit.setVisibility(View.VISIBLE);

            holder.layout.setOnClickListener(v -> {

                final MasterPointItem p = points.get(position);


                PointsEditDialog dialog = new PointsEditDialog(context, p.getCategory(), p.getName(), p.getPoint(), p.getType(), true, this);
                dialog.setCancelable(false);
                dialog.show();
            });
        } else {
            holder.edit.setVisibility(View.GONE);
            holder.layout.setOnClickListener(v -> {

                listener.onClick(points.get(position).getName(), points.get(position).getPoint());
            });
        }

    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    /**
     * Only stores the flag; rows already on screen keep their old icon visibility and click
     * behaviour until they are bound again, for example after changeData or refresh.
     */
    public void editMode(boolean isEditMode) {

        this.isEditMode = isEditMode;
    }

    @Override
    public void save(String category, String name, String point, String previousName, String forcedCategory) {

        // Integer.parseInt runs before the database call, so a non-numeric or out-of-range point
        // string throws NumberFormatException and nothing is written.
        Database.insertOrUpdateMasterPoint(name, Integer.parseInt(point), type, category, previousName, false);
        // Reloads with forcedCategory rather than category, so afterwards the list shows
        // forcedCategory's items.
        refresh(forcedCategory);
    }

    /**
     * Left empty, so a dialog calling this two-argument form changes nothing in this adapter.
     */
    @Override
    public void save(String name, String point) {

    }

    @Override
    public void refresh(String category) {
        // Replaces the list with a fresh query, so afterwards the adapter shows only this category
        // of this adapter's type.
        points = Database.findMasterPointItemsForCategory(type, category);
        notifyDataSetChanged();
    }

    public void addNewItem(String category) {
        // Passes null name and point together with the given category; the dialog's result comes
        // back through save.
        PointsEditDialog dialog = new PointsEditDialog(context, category, null, null, type, true, this);
        dialog.setCancelable(false);
        dialog.show();
    }


    public static class TipsViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView name;
        private final CustomTextView point;
        private final ImageView edit;
        private final ConstraintLayout layout;

        public TipsViewHolder(View item) {
            super(item);
            name = item.findViewById(R.id.tv_name);
            point = item.findViewById(R.id.tv_point);
            edit = item.findViewById(R.id.edit_btn);
            layout = item.findViewById(R.id.tips_layout);
        }
    }
}
