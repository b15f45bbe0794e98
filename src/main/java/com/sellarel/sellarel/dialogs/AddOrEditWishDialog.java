/*
 * Shows a dialog that adds a wish for one or more children or edits one existing wish. With an
 * existing wish, the form is prefilled and no child picker is built. Without one, a horizontal
 * picker of all stored children is shown instead. Save runs addWish, which validates the form,
 * writes through Database, calls the listener and closes the dialog.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.ChildMiniAdapter;
import com.sellarel.sellarel.listeners.WishListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import java.util.Objects;

public class AddOrEditWishDialog extends Dialog {

    /**
     * Non-null means edit mode; the recycler view and its adapter are only created when this is
     * null.
     */
    private final Wish wish;
    private final Child child;
    private final WishListener listener;
    private final Context context;
    private RecyclerView recyclerView;
    private ChildMiniAdapter adapter;

    public AddOrEditWishDialog(Context context, Child child, WishListener listener, Wish wish) {
        super(context);

        this.context = context;
        this.child = child;
        this.listener = listener;
        this.wish = wish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.add_wish_dialog, findViewById(R.id.dialog));

        if (wish != null) {
            ((CustomTextView) view.findViewById(R.id.title)).setText(R.string.edit_wish);
            ((CustomEditText) view.findViewById(R.id.name_et)).setText(wish.getName());
            ((CustomEditText) view.findViewById(R.id.description_et)).setText(wish.getDescription());
            ((CustomEditText) view.findViewById(R.id.point_et)).setText(String.valueOf(wish.getPoint()));
        } else {
            // The child picker lists every stored child, with the passed child given to the
            // adapter.
            recyclerView = view.findViewById(R.id.recyclerview);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new ChildMiniAdapter(Database.getChilds(), child, context);
            recyclerView.setAdapter(adapter);
        }

        view.findViewById(R.id.save).setOnClickListener(v -> addWish(view));

        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());


        setContentView(view);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        Objects.requireNonNull(getWindow()).setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Checks run in order: name and points present, points at least 1, and for a new wish at least
     * one child selected. The first failure is shown in the warning text, and nothing is saved.
     */
    private void addWish(View view) {
        // Looked up on the dialog rather than on the view; this works because setContentView has
        // already installed the view.
        TextView warnText = findViewById(R.id.pin_warn_text);
        CustomEditText name_et = view.findViewById(R.id.name_et);
        CustomEditText description_et = view.findViewById(R.id.description_et);
        CustomEditText point_et = view.findViewById(R.id.point_et);
        if (name_et.getText() == null || name_et.getText().toString().trim().isEmpty()
                || point_et.getText() == null || point_et.getText().toString().trim().isEmpty()) {
            warnText.setVisibility(View.VISIBLE);
            warnText.setText(R.string.some_fields_are_empty);
        } else {
            if (Integer.parseInt(point_et.getText().toString().trim()) < 1) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(R.string.points_should_be_greater);
            } else {
                // The wish null check comes first, so in edit mode the adapter, which is null
                // there, is never read.
                if (wish == null && adapter.getSelectedChildNames().size() == 0) {
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setText(R.string.should_select_atleast_one_child);
                } else {
                    String description = description_et.getText() != null ? description_et.getText().toString().trim() : "";
                    if (wish != null) {
                        // Points are handed to Database as the trimmed text, not as the parsed
                        // number. Edits are tied to this dialog's child.
                        Database.editWish(wish.getId(), name_et.getText().toString().trim(),
                                description, point_et.getText().toString().trim(),
                                child.getName());
                    } else {
                        // One wish is added per selected child name.
                        Database.addWishForMultipleChild(name_et.getText().toString().trim(),
                                description, point_et.getText().toString().trim(),
                                adapter.getSelectedChildNames());
                    }
                    // Unlike the challenge dialog, the listener is called here for both adding and
                    // editing.
                    listener.wishUpdated();
                    dismiss();
                }
            }
        }
    }
}
