/*
 * Shows help text as a scrolling list with one row per piece of a message. setData stores the
 * pieces. If it is called before show, onCreate builds the adapter from them. If it is called
 * afterwards, setData replaces the adapter itself.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.HelpAdapter;

import java.util.Objects;

public class HelpDialog extends Dialog {

    private Context context;
    /**
     * Stays null until setData runs, and onCreate passes whatever it holds to the adapter.
     */
    private String[] QAItem;

    /**
     * Set only in onCreate. setData uses its null value to tell whether the dialog has been
     * created yet.
     */
    private RecyclerView recyclerView;

    public HelpDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.help_dialog, findViewById(R.id.container));

        alertLayout.findViewById(R.id.close).setOnClickListener(v-> dismiss());

        recyclerView = alertLayout.findViewById(R.id.help_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        HelpAdapter adapter = new HelpAdapter(context, QAItem);
        recyclerView.setAdapter(adapter);

        setContentView(alertLayout);
        Objects.requireNonNull(getWindow()).getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // Each item of the help text starts with "- ".
    public void setData(String message){
        // For example, "Intro - Q1 - Q2" splits into "Intro ", "Q1 " and "Q2", with trailing
        // spaces kept. A null message throws a NullPointerException here.
        QAItem = message.split("- ");
        // A dialog already created shows the new rows at once.
        if (recyclerView != null)
            recyclerView.setAdapter(new HelpAdapter(context, QAItem));
    }
}
