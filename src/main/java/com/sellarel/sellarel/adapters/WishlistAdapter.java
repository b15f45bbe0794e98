/*
 * Shows a child's wishes as cards whose progress bars compare the child's total points with each
 * wish's point cost. The list is loaded from Database at construction and reloaded by refresh.
 * Refresh runs after a confirmed delete and whenever an AddOrEditWishDialog reports back through
 * wishUpdated, since the adapter passes itself to that dialog as the WishListener. Each card's
 * options menu leads to editing or deleting the wish. A card whose cost is covered also shows a
 * redeem button that hands the wish to the hosting activity.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.dialogs.AddOrEditWishDialog;
import com.sellarel.sellarel.listeners.WishListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.WishView> implements WishListener {

    /**
     * Result of the wishlist query for the child's name with a false flag; refresh replaces it
     * rather than editing it.
     */
    private RealmResults<Wish> items;
    private Context context;
    private View tempView;
    /**
     * Supplies both the query key (its name) and the total points compared against each wish.
     */
    private final Child child;



    public WishlistAdapter(Context context, Child child) {
        this.context = context;
        this.items = Database.findWishListItems(child.getName(), false);
        this.child = child;
    }


    public static class WishView extends RecyclerView.ViewHolder {
        CustomTextView giftTitle;
        CustomTextView giftBody;
        ConstraintLayout itemContainer;
        CustomTextView giftEarnedPoint;
        CustomTextView giftTotalPoint;
        ProgressBar giftProgressBar;
        ConstraintLayout extraGiftLayout;
        CustomButton redeemButton;
        ImageButton options;

        public WishView(@NonNull View v) {
            super(v);

            giftTitle = v.findViewById(R.id.gift_title);
            giftBody = v.findViewById(R.id.gift_body);
            itemContainer = v.findViewById(R.id.item_container);
            giftEarnedPoint = v.findViewById(R.id.gift_text_earned);
            giftTotalPoint = v.findViewById(R.id.gift_text_total);
            giftProgressBar = v.findViewById(R.id.gift_progress_bar);
            extraGiftLayout = v.findViewById(R.id.extra_gift_layout);
            redeemButton = v.findViewById(R.id.redeem_button);
            options = v.findViewById(R.id.options);
        }
    }


    @NonNull
    @Override
    public WishView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.wishlist_item, parent, false);

        return new WishView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final WishView holder, final int position) {
        final Wish item = items.get(position);

        holder.giftTitle.setText(item.getName());
        // A null or blank description falls back to the wish name, so the body line repeats the
        // title instead.
        if (item.getDescription() != null && item.getDescription().trim().length() > 0)
            holder.giftBody.setText(item.getDescription());
        else
            holder.giftBody.setText(item.getName());

        // A new menu is built on every tap; edit and delete consume the click, and any other item
        // returns false.
        holder.options.setOnClickListener(v -> {

            PopupMenu menu = new PopupMenu(context, holder.options);
            menu.inflate(R.menu.adapter_options_menu);

            menu.setOnMenuItemClickListener(menuItem -> {

                if (menuItem.getItemId() == R.id.edit) {

                    editWish(item);
                    return true;
                } else if (menuItem.getItemId() == R.id.delete) {

                    deleteWish(item.getId());
                    return true;
                } else {

                    return false;
                }
            });

            menu.show();
        });

        // The total is read from the Child on each bind, so a changed total appears only once rows
        // are rebound.
        int totalPoints = child.getTotalPoints();
        holder.giftTotalPoint.setText(String.valueOf(item.getPoint()));
        // The bar's maximum is the wish's cost, so progress is set directly in points.
        holder.giftProgressBar.setMax(item.getPoint());

        // Totals above 9999, that is five or more digits, get the smaller text size; the test uses
        // the total even when the shown number is capped at the cost.
        if (totalPoints > 9999) {
            holder.giftEarnedPoint.setTextSize(15);
        } else {
            holder.giftEarnedPoint.setTextSize(20);
        }

        // Example: with a total of 120 and a cost of 100, the card shows 100, a full bar, the
        // primary background and the redeem layout. With a total of 40, it shows 40 of 100 on
        // white with that layout hidden.
        if (totalPoints >= item.getPoint()) {

            holder.giftEarnedPoint.setText(String.valueOf(item.getPoint()));
            holder.extraGiftLayout.setVisibility(View.VISIBLE);
            holder.giftProgressBar.setProgress(item.getPoint());
            holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

            holder.redeemButton.setOnClickListener(v -> {
                redeemWish(item);
            });

        } else {

            holder.extraGiftLayout.setVisibility(View.GONE);
            holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Negative totals are clamped to 0, so a total of -5 shows 0 and an empty bar.
            int p = Math.max(totalPoints, 0);
            holder.giftEarnedPoint.setText(String.valueOf(p));
            holder.giftProgressBar.setProgress(p);
        }

    }

    /**
     * Requires the context to be a DetailActivity; for any other context the cast throws
     * ClassCastException.
     */
    private void redeemWish(Wish item) {

        ((DetailActivity) context).gotoRedeemPage(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Re-runs the constructor's query and redraws every row.
     */
    public void refresh() {
        items = Database.findWishListItems(child.getName(), false);
        notifyDataSetChanged();
    }

    public void editWish(Wish item) {
        AddOrEditWishDialog dialog = new AddOrEditWishDialog(context, child, this,
                item);
        dialog.setCancelable(false);
        dialog.show();

    }


    /**
     * The wish is deleted only after the user confirms; cancelling or dismissing the dialog leaves
     * the database and the list unchanged.
     */
    public void deleteWish(final int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_wish);
        builder.setCancelable(true);
        builder.setMessage(R.string.delete_wish_message);

        builder.setPositiveButton(R.string.delete,
                (dialog, which) -> {

                    Database.deleteWish(id);
                    refresh();

                });

        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {

                });
        builder.show();

    }

    /**
     * Invoked through the WishListener handed to AddOrEditWishDialog; reloading makes the changes
     * made there appear in the list.
     */
    @Override
    public void wishUpdated() {
        refresh();
    }
}
