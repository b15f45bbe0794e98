/*
 * Shows each child as a round avatar and keeps a list of selected child names that taps toggle,
 * with the current child selected from the start. onBindViewHolder loads the image bytes and draws
 * the ring colour from selectedChildNames, and toggleColor changes that list and the ring
 * together. getSelectedChildNames returns the field itself, so a caller holding it sees later taps
 * too. Selection is kept by name, so children that share a name are selected or cleared together.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.models.Child;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ChildMiniAdapter extends RecyclerView.Adapter<ChildMiniAdapter.ChildMiniViewHolder> {

    private final RealmResults<Child> allChild;
    private final Child currentChild;
    private final Context context;
    /**
     * Keyed by child name, not by row, so the selection survives recycling and rebinding.
     */
    private List<String> selectedChildNames;


    public ChildMiniAdapter(RealmResults<Child> children, Child child, Context context){
        this.allChild = children;
        this.currentChild = child;
        this.context = context;
        selectedChildNames = new ArrayList<>();
        if (currentChild != null){
            selectedChildNames.add(currentChild.getName());
        }

    }


    @NonNull
    @Override
    public ChildMiniViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.child_mini,parent,false);
        return new ChildMiniViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChildMiniViewHolder holder, int position) {
        byte[] bytes =  allChild.get(position).getImage();

        // A child without image bytes gets the layout's empty image back, even on a recycled row.
        if (bytes != null){
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            GlideApp.with(context)
                    .load(bmp)
                    .centerCrop()
                    .into(holder.childImage);
        } else GlideApp.with(context).clear(holder.childImage);

        // On bind, the ring is drawn from the selected names, the same colours toggleColor uses,
        // so a recycled row never keeps another child's ring.
        if (selectedChildNames.contains(allChild.get(position).getName())){
            holder.childImage.setStrokeColor(ContextCompat.getColor(context,R.color.colorPrimary));
        } else {
            holder.childImage.setStrokeColor(ContextCompat.getColor(context,R.color.light_grey));
        }

        // The lambda keeps the position of this bind, and toggleColor reads allChild at that index
        // when tapped.
        holder.childImage.setOnClickListener(v -> toggleColor(holder,position));
    }

    @Override
    public int getItemCount() {
        return allChild.size();
    }


    public static class ChildMiniViewHolder extends RecyclerView.ViewHolder {

        CircleImageView childImage;

        public ChildMiniViewHolder(@NonNull View itemView) {
            super(itemView);
            childImage = itemView.findViewById(R.id.child_image);
        }
    }


    /**
     * Colours the tapped holder directly instead of notifying the adapter, and both branches
     * change the list and the ring together so they never disagree. For example, a name not in the
     * list turns colorPrimary and is added, and a second tap turns it light_grey and removes it.
     */
    private void toggleColor(ChildMiniViewHolder holder,int pos){
        Child child = allChild.get(pos);
        if (selectedChildNames.contains(child.getName())){
            holder.childImage.setStrokeColor(ContextCompat.getColor(context,R.color.light_grey));
            // remove(Object) drops only the first equal name, and add never checks for one already
            // present.
            selectedChildNames.remove(child.getName());
        }
        else {
            holder.childImage.setStrokeColor(ContextCompat.getColor(context,R.color.colorPrimary));
            selectedChildNames.add(child.getName());
        }
    }


    public List<String> getSelectedChildNames() {
        return selectedChildNames;
    }




}
