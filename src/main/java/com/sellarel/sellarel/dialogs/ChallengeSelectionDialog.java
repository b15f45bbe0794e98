/*
 * Shows a title-less dialog with two choices laid out in a two-column grid, each choice an icon
 * paired with a label. The adapter receives this dialog, the child and the listener so that it can
 * act on a choice and close the dialog. The whole layout is built in onCreate, then the window is
 * made transparent and stretched to full width.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.ChallengeSelectionAdapter;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.Child;

import java.util.Objects;

public class ChallengeSelectionDialog extends Dialog {

    private final Context context;
    private final Child child;
    private final ChallengesListener listener;

    public ChallengeSelectionDialog(Context context, Child child, ChallengesListener listener) {
        super(context);
        this.context = context;
        this.child = child;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.challenge_seletion_dialog, findViewById(R.id.dialog));

        alertLayout.findViewById(R.id.close).setOnClickListener(v->dismiss());

        RecyclerView recyclerView = alertLayout.findViewById(R.id.container);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        // Position 0 of both this array and the texts array is the first option and position 1 the
        // second, so the two arrays must keep the same length and order when an option is added.
        int[] images = new int[]{
                R.drawable.ic_challenge_selection_1,
                R.drawable.ic_challenge_selection_2
        };

        String[] texts = new String[]{
                "Select from list",
                "Create your own",
        };

        // The grid shows the options in pairs per row, so the two entries fill one row.
        recyclerView.setAdapter(new ChallengeSelectionAdapter(context, this, images, texts, child, listener));

        setContentView(alertLayout);
        // A transparent decor lets the layout's own background shape show. requireNonNull throws
        // at once if the dialog has no window.
        Objects.requireNonNull(getWindow()).getDecorView().setBackgroundResource(android.R.color.transparent);
        // This runs after setContentView, and the window fills the screen width while its height
        // wraps the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
