/*
 * Shows a child's point history, with every row holding two layouts of which only one is visible.
 * Entries of type "redeem" use the redeem layout with note, time and an optional image. Other
 * types use the normal layout, with the point in the happy view for "happy" or "challenge" and in
 * the angry view otherwise. Long presses are passed to an optional listener with the bound
 * position. The holder exposes layoutNormal and the two foreground views so that
 * PointListTouchHelper can decide from the visibility set here which view to slide.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.PointListViewHolder> {

    private RealmResults<Points> points;
    private Context context;
    /**
     * Optional. While it is null, a long press is still consumed but does nothing.
     */
    private OnLongItemClickListener mOnLongItemClickListener;
    private String childName;

    public interface OnLongItemClickListener{
        void itemLongClicked(View v, int position);
    }


    public void setOnLongItemClickListener(OnLongItemClickListener mOnLongItemClickListener) {
        this.mOnLongItemClickListener = mOnLongItemClickListener;
    }

    public PointListAdapter(RealmResults<Points> points, Context context, String childName) {
        this.points = points;
        this.context = context;
        this.childName = childName;
    }

    @NonNull
    @Override
    public PointListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_point_list,parent,false);
        return new PointListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PointListViewHolder holder, int position) {
        // equals is called on the type itself, so every entry needs a non-null type.
        if (points.get(position).getType().equals("redeem")) {
            holder.layoutNormal.setVisibility(View.GONE);
            holder.redeemLayout.setVisibility(View.VISIBLE);
            // A redeem of 50 points reads "50 Points redeemed by " followed by the childName given
            // to the constructor.
            holder.redeemPoint.setText(String.format("%s Points redeemed by %s", String.valueOf(points.get(position).getPoint()), childName));
            holder.redeemNote.setText(points.get(position).getNote());
            // Month, day, and a 12-hour time with an AM/PM marker.
            holder.redeemCreated.setText(DateFormat.format("MMM dd, hh:mm a", points.get(position).getCreatedAt()));
            // The image view is made visible only when the entry has an image, and hidden again
            // on a recycled holder when it has none.
            if (points.get(position).getImage() != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                GlideApp.with(context)
                        .load(points.get(position).getImage())
                        .centerCrop()
                        .into(holder.imageView);
            } else holder.imageView.setVisibility(View.GONE);

            // Returning true consumes the long press, so it is not also treated as a plain click.
            holder.itemView.setOnLongClickListener(v -> {
                if (mOnLongItemClickListener != null) {
                    mOnLongItemClickListener.itemLongClicked(v,position);
                }
                return true;
            });
        } else {
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.redeemLayout.setVisibility(View.GONE);
            // Every type other than "redeem", "happy" or "challenge" falls to the angry view,
            // including types not listed here.
            if (points.get(position).getType().equals("happy") || points.get(position).getType().equals("challenge")) {
                holder.pointAngry.setVisibility(View.GONE);
                holder.pointHappy.setVisibility(View.VISIBLE);
                holder.pointHappy.setText(String.valueOf(points.get(position).getPoint()));
            } else {
                // Each branch hides the other point view, because a recycled holder may still show
                // it from an earlier entry.
                holder.pointHappy.setVisibility(View.GONE);
                holder.pointAngry.setVisibility(View.VISIBLE);
                holder.pointAngry.setText(String.valueOf(points.get(position).getPoint()));
            }
            holder.pointNote.setText(points.get(position).getNote());
            holder.pointCreated.setText(DateFormat.format("MMM dd, hh:mm a", points.get(position).getCreatedAt()));

            // Same forwarding as the redeem branch, so both layouts report long presses alike.
            holder.itemView.setOnLongClickListener(v -> {
                if (mOnLongItemClickListener != null) {
                    mOnLongItemClickListener.itemLongClicked(v, position);
                }
                return true;
            });
            
        }
    }


    @Override
    public int getItemCount() {
        return points.size();
    }


    public static class PointListViewHolder extends RecyclerView.ViewHolder{

        /**
         * Left package-visible together with the two foreground views, because
         * PointListTouchHelper reads them to choose the view to move.
         */
        FrameLayout layoutNormal;
        private FrameLayout redeemLayout;
        private CustomTextView redeemPoint;
        private CustomTextView redeemCreated;
        private CustomTextView redeemNote;
        private CustomTextView pointHappy;
        private CustomTextView pointAngry;
        private CustomTextView pointNote;
        private CustomTextView pointCreated;
        private ImageView imageView;
        LinearLayout normalForegroundView;
        ConstraintLayout redeemForegroundView;

        PointListViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutNormal = itemView.findViewById(R.id.layout_normal);
            redeemLayout = itemView.findViewById(R.id.layout_redeem);
            redeemPoint = itemView.findViewById(R.id.redeem_point_text);
            redeemCreated = itemView.findViewById(R.id.redeem_point_created_at);
            redeemNote = itemView.findViewById(R.id.redeem_point_note_text);
            pointHappy = itemView.findViewById(R.id.point_text_happy);
            pointAngry = itemView.findViewById(R.id.point_text_angry);
            pointNote = itemView.findViewById(R.id.point_note_text);
            pointCreated = itemView.findViewById(R.id.point_created_at);
            imageView = itemView.findViewById(R.id.image_view);
            normalForegroundView = itemView.findViewById(R.id.foreground_view);
            redeemForegroundView = itemView.findViewById(R.id.foreground_view1);
        }
    }


}
