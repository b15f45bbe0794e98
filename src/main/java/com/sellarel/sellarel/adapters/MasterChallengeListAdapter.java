/*
 * Lists the master challenges of one category with their points, in one of two modes. Normally a
 * row tap hands the challenge to the listener, while in edit mode an edit icon shows and a tap
 * opens AddOrEditMasterChallengeDialog for that challenge. changeData swaps the category, queries
 * Database again and rebinds. editMode only stores the flag, so rows already on screen keep their
 * old mode until they are bound again.
 */
package com.sellarel.sellarel.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.dialogs.AddOrEditMasterChallengeDialog;
import com.sellarel.sellarel.listeners.MasterChallengeListener;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class MasterChallengeListAdapter extends RecyclerView.Adapter<MasterChallengeListAdapter.ChallengeListViewHolder> {

    private final Context context;
    private RealmResults<MasterChallenge> challenges;
    private final MasterChallengeListener listener;
    private boolean isEditMode;
    /**
     * Kept in step with challenges so the edit dialog receives the category currently shown.
     */
    private String category;


    public MasterChallengeListAdapter(Context context, String category, MasterChallengeListener listener){
        this.context = context;
        challenges = Database.findMasterChallengesForCategory(category);
        this.listener = listener;
        this.category = category;
    }


    public void changeData(String category){
        this.category = category;
        challenges = Database.findMasterChallengesForCategory(category);
        // Rebinds every row, because the whole result set has been replaced.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ChallengeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tips_point_list,parent,false);
        return new ChallengeListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChallengeListViewHolder holder, int position) {

        MasterChallenge challenge = challenges.get(position);
        holder.name.setText(challenge.getName());
        holder.point.setText(String.valueOf(challenge.getPoint()));

        // Both branches set the icon visibility and the click listener, so a recycled row never
        // keeps the other mode's behaviour.
        if (isEditMode){
            holder.edit.setVisibility(View.VISIBLE);
            holder.layout.setOnClickListener(v -> {
                Dialog mAddEditChallenge = new AddOrEditMasterChallengeDialog(context,challenge,category,listener);
                // The dialog cannot be closed with back or an outside tap, so it has to dismiss
                // itself.
                mAddEditChallenge.setCancelable(false);
                mAddEditChallenge.show();
            });
        }else{
            holder.edit.setVisibility(View.GONE);
            holder.layout.setOnClickListener(v -> listener.masterChallengeSelected(challenge));
        }

    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    /**
     * Does not notify the adapter, so the caller must trigger a rebind for the new mode to show.
     */
    public void editMode(boolean isEditMode){
        this.isEditMode = isEditMode;
    }

    public static class ChallengeListViewHolder extends RecyclerView.ViewHolder{

        private final CustomTextView name,point;
        private final ImageView edit;
        private final ConstraintLayout layout;
        public ChallengeListViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            point = itemView.findViewById(R.id.tv_point);
            edit = itemView.findViewById(R.id.edit_btn);
            layout = itemView.findViewById(R.id.tips_layout);
        }
    }
}
