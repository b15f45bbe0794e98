/*
 * Shows a compact strip of every child's photo. The current child gets a primary-colour outline
 * and an expanded area with its total points, while the others get a grey outline with the area
 * hidden. Tapping a photo makes that child current, rebinds every row so only it stays expanded,
 * and then tells the ChildListener. The selection lives only in currentChild, which starts from
 * the constructor argument and may be null, in which case no row is expanded.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.listeners.ChildListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class ChildExpandableMiniAdapter extends RecyclerView.Adapter<ChildExpandableMiniAdapter.ChildMiniViewHolder> {

    public static class ChildMiniViewHolder extends RecyclerView.ViewHolder {

        CircleImageView childImage;
        CustomTextView points;
        ConstraintLayout expandLayout;

        public ChildMiniViewHolder(@NonNull View itemView) {

            super(itemView);

            childImage = itemView.findViewById(R.id.child_image);
            points = itemView.findViewById(R.id.points);
            expandLayout = itemView.findViewById(R.id.expandable_layout);

        }
    }

    private final RealmResults<Child> allChild;
    /**
     * Matched to rows by name, not by identity, so any child sharing the current child's name is
     * highlighted too.
     */
    private Child currentChild;
    private final Context context;
    private final ChildListener listener;


    public ChildExpandableMiniAdapter(RealmResults<Child> allChild, Child currentChild, Context context, ChildListener listener) {
        this.allChild = allChild;
        this.currentChild = currentChild;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChildMiniViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.child_mini_expandable, parent, false);
        return new ChildMiniViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ChildMiniViewHolder holder, int position) {

        byte[] image = allChild.get(position).getImage();
        if (image != null){
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            GlideApp.with(context).load(bitmap).centerCrop().into(holder.childImage);
        } else GlideApp.with(context).clear(holder.childImage);

        if (currentChild != null && currentChild.getName().equals(allChild.get(position).getName())) {
            holder.childImage.setStrokeColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.expandLayout.setVisibility(View.VISIBLE);
            // Points are written only for the selected row; rows with the hidden area keep
            // whatever text they last had.
            holder.points.setText(String.valueOf(allChild.get(position).getTotalPoints()));
        }
        else {
            holder.childImage.setStrokeColor(ContextCompat.getColor(context, R.color.light_grey));
            holder.expandLayout.setVisibility(View.GONE);
        }

        holder.childImage.setOnClickListener(v -> selectSellarel(position));

    }

    @Override
    public int getItemCount() {
        return allChild.size();
    }

    private void selectSellarel(int position) {
        currentChild = allChild.get(position);
        // A full rebind is needed because both the previously selected row and the newly selected
        // row change their outline and expansion.
        notifyDataSetChanged();
        // The listener is told after the strip updates, and it receives the same child object now
        // stored as current.
        listener.onChildSelected(allChild.get(position));
    }

}
