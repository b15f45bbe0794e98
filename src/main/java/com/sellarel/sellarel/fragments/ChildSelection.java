package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.ChildAdapter;
import com.sellarel.sellarel.utils.Database;

/**
 * Lists every child as a card; ChildAdapter sends the tapped child's position to DetailActivity,
 * which opens the main screen on that child.
 */
public class ChildSelection extends Fragment {

    private Context context;

    public static ChildSelection newInstance() {
        return new ChildSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(context);
        // Opened over another page, so it covers that page and takes its taps.
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setClickable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ChildAdapter(context, Database.getChilds()));
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
