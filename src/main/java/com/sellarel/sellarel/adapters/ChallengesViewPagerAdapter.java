/*
 * Hosts the two challenge pages, active at position 0 and expired at position 1, each a vertical
 * RecyclerView backed by its own ChallengesAdapter. The adapters created during binding are kept
 * in a two-slot array, so notifyChild can requery whichever pages have been built.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.models.Child;

public class ChallengesViewPagerAdapter extends RecyclerView.Adapter<ChallengesViewPagerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }

    }

    private final Context context;
    private final Child child;
    private final Fragment fragment;
    /**
     * Indexed by page position; a slot stays null until that page is first bound and is replaced
     * each time the page is bound again.
     */
    private ChallengesAdapter[] adapter;

    public ChallengesViewPagerAdapter(Context context, Child child, Fragment fragment) {

        this.context = context;
        this.child = child;
        this.fragment = fragment;
        adapter = new ChallengesAdapter[2];

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_viewpager_challenges, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.container.setLayoutManager(layoutManager);
        holder.container.setItemAnimator(new DefaultItemAnimator());
        // A fresh adapter is made on each bind, and the page position passed in picks active or
        // expired mode.
        adapter[position] = new ChallengesAdapter(context, child, position);
        holder.container.setAdapter(adapter[position]);

    }

    public void notifyChild() {
        // The null checks skip pages that have not been bound yet.
        if (adapter[0] != null) adapter[0].refresh();
        if (adapter[1] != null) adapter[1].refresh();
    }

    @Override
    public int getItemCount() {
        return 2;
    }

}
