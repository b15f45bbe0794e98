/*
 * Shows a list of challenge-type choices, each a picture and label taken from parallel arrays,
 * inside an existing dialog; tapping one replaces that dialog with the next step. Row 0 opens only
 * the challenge selection list dialog. Every other row opens that list dialog and then an
 * add-or-edit challenge dialog over it, with the list dialog passed in as its last argument. The
 * child and listener are passed through unchanged, so the later dialogs act on the same child and
 * report back to the same listener.
 */
package com.sellarel.sellarel.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.dialogs.AddOrEditChallengeDialog;
import com.sellarel.sellarel.dialogs.ChallengeSelectionListDialog;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.views.CustomTextView;

public class ChallengeSelectionAdapter extends RecyclerView.Adapter<ChallengeSelectionAdapter.ItemViewHolder> {

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final CardView card;
        private final ImageView image;
        private final CustomTextView name;
        private final ImageView imageInput;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            name = itemView.findViewById(R.id.item_name);
            imageInput = itemView.findViewById(R.id.item_image_input);
            card = itemView.findViewById(R.id.card);
        }
    }
    private final Context context;
    /**
     * Labels are read by row position alongside image, so this array needs at least as many
     * entries as image, because getItemCount counts image only.
     */
    private final String[] name;
    private final int[] image;
    private final Dialog dialog;
    private final Child child;
    private final ChallengesListener listener;

    public ChallengeSelectionAdapter(Context context, Dialog dialog, int[] image, String[] name, Child child, ChallengesListener listener) {
        this.context = context;
        this.name = name;
        this.dialog = dialog;
        this.image = image;
        this.child = child;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.challenge_selction_item, parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final @NonNull ItemViewHolder holder, final int position) {

        // The base image is reset to a white drawable, and the row's own icon goes into the
        // separate input image.
        holder.image.setImageResource(R.drawable.white_100_100);
        holder.imageInput.setImageResource(image[position]);
        holder.name.setText(name[position]);

        // The card and the image route taps the same way: row 0 passes false and any other row
        // passes true.
        holder.card.setOnClickListener(view -> navigateToChallengeList(position != 0));

        holder.image.setOnClickListener(view -> navigateToChallengeList(position != 0));
    }

    private void navigateToChallengeList(boolean addDialog) {

        Dialog nextDialog = null;
        if (addDialog){
            nextDialog = new ChallengeSelectionListDialog(context, child, listener);
            nextDialog.setCancelable(false);
            nextDialog.show();
            nextDialog = new AddOrEditChallengeDialog(context, null, null, child, listener, nextDialog);
        } else {
            nextDialog = new ChallengeSelectionListDialog(context, child, listener);
        }
        nextDialog.setCancelable(false);
        nextDialog.show();
        // The host dialog is dismissed only after the next dialog is shown, so the next dialog is
        // already up when this one closes.
        dialog.dismiss();

    }

    @Override
    public int getItemCount() {
        return image.length;
    }

}
