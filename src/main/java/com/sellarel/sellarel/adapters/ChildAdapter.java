/*
 * Shows every child as a card with a photo, name and total points, read straight from the Realm
 * results. Tapping the card or the photo asks the hosting DetailActivity to open the main screen
 * with the tag "child-selection" and the tapped row's position. The context given must therefore
 * be a DetailActivity, or the cast throws ClassCastException on tap.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

    class ChildViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private CircleImageView childImage;
        private CustomTextView childName;
        private CustomTextView childPoints;

        public ChildViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            childImage = itemView.findViewById(R.id.child_image);
            childName = itemView.findViewById(R.id.child_name);
            childPoints = itemView.findViewById(R.id.child_points);
        }
    }
    private Context context;
    /**
     * Row positions map directly to indices in these results, so the position handed to
     * gotoMainActivity is the child's index here.
     */
    private final RealmResults<Child> children;

    public ChildAdapter(Context context, RealmResults<Child> children) {
        this.context = context;
        this.children = children;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.child_item, parent, false);
        return new ChildViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ChildViewHolder holder, final int position) {

        Child data = children.get(position);

        byte[] image = data.getImage();
        // Children without stored image bytes get the image cleared, so a recycled card shows no
        // other child's picture. The bytes are decoded to a bitmap on every bind before Glide
        // crops it into the circle.
        if (image != null){
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            GlideApp.with(context).load(bitmap).centerCrop().into(holder.childImage);
        } else GlideApp.with(context).clear(holder.childImage);

        holder.childName.setText(data.getName());
        // Total points are shown as a plain integer string.
        holder.childPoints.setText(String.valueOf(data.getTotalPoints()));

        // The position is captured at bind time, so a tap passes the value from this holder's most
        // recent binding.
        holder.card.setOnClickListener(v -> ((DetailActivity)context).gotoMainActivity("child-selection", position));

        holder.childImage.setOnClickListener(v -> ((DetailActivity)context).gotoMainActivity("child-selection", position));

    }

    @Override
    public int getItemCount() {
        return children.size();
    }

}
