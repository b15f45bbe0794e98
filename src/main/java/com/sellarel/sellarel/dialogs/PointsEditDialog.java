/*
 * One form for adding or editing a point entry with a name and a points value. A non-null name
 * means editing and pre-fills both fields. isMasterPoint shows the category spinner and the delete
 * button, and it chooses which listener.save overload receives the result. Save requires both
 * fields to be non-blank, reports trimmed text and closes. Delete asks for confirmation, removes
 * the entry from Database by its original name, and asks the listener to refresh that category.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.listeners.PointEditListener;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import java.util.Objects;

public class PointsEditDialog extends Dialog {

    private Context context;
    private String category;
    private String name;
    private String type;
    private Integer point;
    private CustomEditText nameEt, pointEt;
    private CustomTextView delete, warn;
    private Spinner categorySpinner;
    private PointEditListener listener;
    /**
     * Controls three things: whether the category row is shown, whether delete is offered, and
     * which save overload is called.
     */
    private boolean isMasterPoint;

    public PointsEditDialog(Context context, String category, String name, Integer point, String type, boolean isMasterPoint, PointEditListener listener) {
        super(context);
        this.context = context;
        this.category= category;
        this.name = name;
        this.point= point;
        this.type = type;
        this.isMasterPoint= isMasterPoint;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.add_or_edit_dialog, findViewById(R.id.container));

        nameEt = alertLayout.findViewById(R.id.name_et);
        pointEt = alertLayout.findViewById(R.id.point_et);
        delete = alertLayout.findViewById(R.id.delete);
        // The handler is always attached, but the button is made visible below only when an
        // existing master point is being edited.
        delete.setOnClickListener(v->showDeleteAlert(this));
        categorySpinner = alertLayout.findViewById(R.id.category_spinner);

        if(category!=null){
            // The switch inside convertCategory would throw on null, so the spinner is positioned
            // only when a category was given.
            categorySpinner.setSelection(convertCategory(category));
        }

        alertLayout.findViewById(R.id.close).setOnClickListener(v->dismiss());

        warn = alertLayout.findViewById(R.id.pin_warn_text);

        // A non-null name marks editing an existing entry, and the master variant's title replaces
        // the plain one.
        if(name!=null) {
            ((CustomTextView) alertLayout.findViewById(R.id.title)).setText(R.string.edit);

            if(isMasterPoint){
                ((CustomTextView) alertLayout.findViewById(R.id.title)).setText(R.string.edit_or_delete);
            }

            nameEt.setText(name);
            pointEt.setText(String.valueOf(point));
            if(isMasterPoint)
            delete.setVisibility(View.VISIBLE);
        }

        // Entries that are not master points have no category, so that row is removed from the
        // layout.
        if(!isMasterPoint) alertLayout.findViewById(R.id.container_category).setVisibility(View.GONE);
        // Calling equals on the literal keeps a null type safe, and only "angry" swaps the two
        // field labels.
        if("angry".equals(type)){
            ((CustomTextView) alertLayout.findViewById(R.id.task_name)).setText(R.string.angry_task);
            ((CustomTextView) alertLayout.findViewById(R.id.point_name)).setText(R.string.angry_points);
        }

        alertLayout.findViewById(R.id.cancel).setOnClickListener(v->dismiss());

        alertLayout.findViewById(R.id.save).setOnClickListener(v->{
            // For example, a points field holding "  " trims to empty. The warning then shows and
            // the dialog stays open.
            if(nameEt.getText()==null || nameEt.getText().toString().trim().isEmpty() ||
                    pointEt.getText()==null || pointEt.getText().toString().trim().isEmpty()){
                warn.setVisibility(View.VISIBLE);
                return;
            }

            if(isMasterPoint){
                // The new category, name and points are passed along with the original name and
                // category, which are null when adding, so the listener can find the old entry.
                // Points stay as text and are not parsed here.
                listener.save(categorySpinner.getSelectedItem().toString(),
                        nameEt.getText().toString().trim(),
                        pointEt.getText().toString().trim(),
                        PointsEditDialog.this.name,
                        PointsEditDialog.this.category);
            } else {
                listener.save(nameEt.getText().toString().trim(),
                        pointEt.getText().toString().trim());
            }

            // The dialog closes only after the listener has handled the save.
            dismiss();
        });

        setContentView(alertLayout);
        Objects.requireNonNull(getWindow()).getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Maps a category name to its position in the category spinner.
    private int convertCategory(String category) {
        // Positions follow the spinner's item order, for example "Responsibility" gives 2. Any
        // unknown name falls back to position 0.
        switch (category) {
            case "Chores":
                return 1;
            case "Responsibility":
                return 2;
            case "Others":
                return 3;
            default:
                return 0;
        }
    }

    private void showDeleteAlert(PointsEditDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_task);
        builder.setCancelable(true);
        builder.setMessage(R.string.delete_task_message);
        builder.setPositiveButton(R.string.delete, (alert, which) -> {
            // The delete uses the name and category the dialog opened with, not the edited text.
            // It then closes the edit dialog passed in, which is this dialog. The alert closes
            // itself after either button.
            Database.deleteMasterPoint(name);
            listener.refresh(category);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (alert, which) -> { });
        builder.show();
    }
}
