/*
 * Shows a dialog that adds a master challenge or edits or deletes an existing one, with a spinner
 * for its category. onCreate fills the form in edit mode and preselects the category through
 * convertCategory. Save validates name and points and then adds or edits through Database. Delete
 * asks for confirmation before removing the challenge. After a save or a delete, the listener
 * refreshes the category the dialog was opened with, and the dialog closes.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.listeners.MasterChallengeListener;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import java.util.Objects;

public class AddOrEditMasterChallengeDialog extends Dialog {

    /**
     * Non-null means edit mode, which shows the delete button and prefills the form.
     */
    private final MasterChallenge challenge;
    private final MasterChallengeListener listener;
    /**
     * Category the dialog was opened for: it preselects the spinner in add mode and is always the
     * category passed to listener.refresh.
     */
    private final String category;
    private Spinner categorySpinner;

    private final Context context;

    public AddOrEditMasterChallengeDialog(Context context, MasterChallenge challenge, String category, MasterChallengeListener listener) {
        super(context);

        this.context = context;
        this.challenge = challenge;
        this.category = category;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.add_master_challenge_dialog, findViewById(R.id.dialog));

        CustomTextView title = view.findViewById(R.id.title);
        title.setText(R.string.add);
        categorySpinner = view.findViewById(R.id.category_spinner);
        if (challenge != null) {
            title.setText(R.string.edit_or_delete);
            view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            ((CustomEditText) view.findViewById(R.id.name_et)).setText(challenge.getName());
            ((CustomEditText) view.findViewById(R.id.point_et)).setText(String.valueOf(challenge.getPoint()));
            // In edit mode the spinner starts on the challenge's own category, not on the category
            // passed in.
            categorySpinner.setSelection(convertCategory(challenge.getCategory()));
        } else {
            categorySpinner.setSelection(convertCategory(category));
        }

        view.findViewById(R.id.save).setOnClickListener(v -> addChallenge(view));

        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.delete).setOnClickListener(v -> showDeleteAlert());

        setContentView(view);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        Objects.requireNonNull(getWindow()).setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Deletion happens only on the alert's positive button; cancelling leaves both the alert and
     * this dialog open.
     */
    private void showDeleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_task);
        builder.setCancelable(true);
        builder.setMessage(R.string.delete_task_message);

        builder.setPositiveButton(
                R.string.delete,
                (dialog, which) -> {
                    Database.deleteMasterChallenge(challenge.getId());
                    // Refreshes the category this dialog was opened with, which may differ from
                    // the deleted challenge's category.
                    listener.refresh(category);
                    dismiss();
                });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        builder.show();
    }

    // Maps a category name to its position in the category spinner
    private int convertCategory(String category) {
        // Switching on a String throws NullPointerException on null, so callers must pass a
        // non-null category. For example, "Arts & Crafts" gives 1, while "Other" or any unknown
        // name gives 3.
        switch (category) {
            case "Educational":
                return 0;
            case "Arts & Crafts":
                return 1;
            case "Activities":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Same validation order as the other add dialogs: empty fields first, then points below 1. The
     * category saved is the spinner's current item text, so it follows the spinner entries.
     */
    private void addChallenge(View view) {
        TextView warnText = view.findViewById(R.id.pin_warn_text);
        CustomEditText name_et = view.findViewById(R.id.name_et);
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
                String name = name_et.getText().toString().trim();
                int point = Integer.parseInt(point_et.getText().toString().trim());

                if (challenge != null) {
                    Database.editMasterChallenge(challenge.getId(), name, point, categorySpinner.getSelectedItem().toString());
                } else {
                    Database.addMasterChallenge(name, point, categorySpinner.getSelectedItem().toString());
                }
                // Refreshes the category the dialog was opened with, even if the spinner was
                // changed to another one.
                listener.refresh(category);
                dismiss();
            }
        }
    }
}
