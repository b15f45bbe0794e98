/*
 * Shows the master challenge list for one category at a time in a full-screen dialog. Four
 * category buttons set currentCategory and reload the adapter. An Edit/Done pair switches the
 * adapter in and out of edit mode and shows or hides an Add New button. currentCategory is the
 * shared state: the buttons set it, and the add dialog and the refresh callback read it. As the
 * MasterChallengeListener it receives refreshes and a selection, which opens the challenge editor
 * for the child and closes this dialog. The adapter exists only after onCreate has run, so both
 * callbacks rely on the dialog having been shown first.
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
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.MasterChallengeListAdapter;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.listeners.MasterChallengeListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;

import java.util.Objects;

public class ChallengeSelectionListDialog extends Dialog implements MasterChallengeListener {

    private final Context context;
    private final Child child;
    private final ChallengesListener listener;
    /**
     * Stays null until initializePage runs from onCreate, so refresh or a selection callback
     * arriving before the dialog is shown throws a NullPointerException.
     */
    private MasterChallengeListAdapter adapter;
    /**
     * Holds the category the list currently shows. It is passed to the add dialog so a new item
     * goes into the visible category.
     */
    private String currentCategory;

    public ChallengeSelectionListDialog(Context context, Child child, ChallengesListener listener) {
        super(context);
        this.context = context;
        this.child = child;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.challenge_seletion_list_dialog, findViewById(R.id.dialog));

        alertLayout.findViewById(R.id.close).setOnClickListener(v-> dismiss());

        initializePage(alertLayout);

        setContentView(alertLayout);
        Objects.requireNonNull(getWindow()).getDecorView().setBackgroundResource(android.R.color.transparent);
        // Unlike the other dialogs, this one also fills the screen height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * setData is called before show, so HelpDialog already holds its rows when its onCreate builds
     * the adapter. The event is logged with no extra parameters.
     */
    public void showHelpDialog(String message){
        HelpDialog helpDialog = new HelpDialog(context);
        helpDialog.setData(message);
        helpDialog.setCancelable(false);
        helpDialog.show();
        new Logger(context).logEvent("Viewed Help Dialog", null);
    }

    private void initializePage(View view) {
        RecyclerView suggestionList = view.findViewById(R.id.suggestion_list);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));
        suggestionList.setItemAnimator(new DefaultItemAnimator());

        currentCategory = "Educational";
        // The adapter starts on the same category that currentCategory was just set to, so the
        // first add or refresh matches what is on screen.
        adapter = new MasterChallengeListAdapter(context, "Educational", this);
        suggestionList.setAdapter(adapter);
        // The variables are bound to the ids as written, for example educational to
        // R.id.behaviour. The handlers below tie each variable, not each id, to its category
        // string.
        ImageButton educational = view.findViewById(R.id.behaviour);
        ImageButton artsAndCrafts = view.findViewById(R.id.chores);
        ImageButton activities = view.findViewById(R.id.responsibility);
        ImageButton other = view.findViewById(R.id.others);

        CustomButton addNewItem = view.findViewById(R.id.add_new_item);

        addNewItem.setOnClickListener(v->{
            // A null item means "add new". Passing this as the listener lets the new dialog call
            // refresh here after a save. Because it is not cancelable, only its own buttons close
            // it.
            Dialog addOrEditMasterChallengeDialog = new AddOrEditMasterChallengeDialog(context, null, currentCategory, this);
            addOrEditMasterChallengeDialog.setCancelable(false);
            addOrEditMasterChallengeDialog.show();
        });

        // HelpDialog.setData splits this text on "- ", so the lead question becomes row 0 and each
        // "- Can I ..." question becomes its own row. A new question must start with "- ", and a
        // hyphen followed by a space inside an answer would start a new row.
        view.findViewById(R.id.tips_help).setOnClickListener(v->showHelpDialog("How to plan a new Challenge ? " +
                "Click on \"Edit\" to enter edit mode. Click \"Add New\" and add a challenge. " +
                "- Can I change the point of an existing challenge ? Yes. Just tap on a task while " +
                "in edit mode. " +
                "- Should I plan and add all tasks and points upfront to use the Sellarel app? No need. " +
                "You can directly add any challenge using “Create your own” option and it will get " +
                "automatically added under \"Other\" category. " +
                "- Can I change the category of a challenge ? Yes. You can edit a task and change the category. " +
                "- Can I delete a challenge in this managed list ? Yes. Just tap on a challenge while in " +
                "edit mode. In the pop up you will see a delete icon to delete the challenge. " +
                "- Can I change points while adding a challenge using the “select from list” option ? Yes. " +
                "You can directly edit while selecting a challenge and that value becomes the new default value for the " +
                "challenge. " +
                "- Can I add a new category ? Sorry. It is not possible to add or delete a category. "));


        CustomTextView categoryText = view.findViewById(R.id.category_text);
        CustomTextView edit = view.findViewById(R.id.edit_text);
        CustomTextView done = view.findViewById(R.id.done_text);

        edit.setOnClickListener(v->{
            // Setting the same adapter again makes the RecyclerView drop and rebind every row, so
            // all rows redraw in the new mode.
            adapter.editMode(true);
            suggestionList.setAdapter(adapter);

            // Edit and Done swap places. INVISIBLE keeps the category label's space in the layout,
            // and Add New is offered only in edit mode.
            edit.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            categoryText.setVisibility(View.INVISIBLE);
            addNewItem.setVisibility(View.VISIBLE);
        });

        done.setOnClickListener(v->{
            adapter.editMode(false);
            // The list is rebound the same way as when edit mode is entered.
            suggestionList.setAdapter(adapter);

            edit.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            categoryText.setVisibility(View.VISIBLE);
            addNewItem.setVisibility(View.INVISIBLE);
        });

        // Each category handler follows the same pattern: label, highlight on its own button, the
        // other three dimmed, then currentCategory set and the data reloaded. A new category needs
        // a new button and a new line in all four handlers.
        educational.setOnClickListener(v->{
            categoryText.setText("Educational");
            educational.setBackgroundResource(R.drawable.round_yellow);
            artsAndCrafts.setBackgroundResource(R.drawable.round_light_yellow);
            activities.setBackgroundResource(R.drawable.round_light_yellow);
            other.setBackgroundResource(R.drawable.round_light_yellow);

            // currentCategory is stored before the reload so later adds and refreshes use this
            // category.
            currentCategory = "Educational";
            adapter.changeData(currentCategory);
        });

        artsAndCrafts.setOnClickListener(v->{
            categoryText.setText("Arts & Crafts");
            educational.setBackgroundResource(R.drawable.round_light_yellow);
            artsAndCrafts.setBackgroundResource(R.drawable.round_yellow);
            activities.setBackgroundResource(R.drawable.round_light_yellow);
            other.setBackgroundResource(R.drawable.round_light_yellow);

            currentCategory = "Arts & Crafts";
            adapter.changeData(currentCategory);
        });

        activities.setOnClickListener(v->{
            categoryText.setText("Activities");
            educational.setBackgroundResource(R.drawable.round_light_yellow);
            artsAndCrafts.setBackgroundResource(R.drawable.round_light_yellow);
            activities.setBackgroundResource(R.drawable.round_yellow);
            other.setBackgroundResource(R.drawable.round_light_yellow);

            currentCategory = "Activities";
            adapter.changeData(currentCategory);
        });

        other.setOnClickListener(v->{
            categoryText.setText("Other");
            educational.setBackgroundResource(R.drawable.round_light_yellow);
            artsAndCrafts.setBackgroundResource(R.drawable.round_light_yellow);
            activities.setBackgroundResource(R.drawable.round_light_yellow);
            other.setBackgroundResource(R.drawable.round_yellow);

            currentCategory = "Other";
            adapter.changeData(currentCategory);
        });
    }

    @Override
    public void refresh(String category) {
        adapter.changeData(currentCategory);
    }

    @Override
    public void masterChallengeSelected(MasterChallenge masterChallenge) {
        // The chosen master challenge is handed to the challenge editor for this child, with the
        // caller's listener, so the result goes to whoever opened this dialog. The two nulls are
        // passed as they stand.
        Dialog addOrEditChallengeDialog = new AddOrEditChallengeDialog(context, null, masterChallenge, child, listener, null);
        addOrEditChallengeDialog.setCancelable(false);
        addOrEditChallengeDialog.show();
        // The editor is shown first and this list closes right after, so the user moves straight
        // from the list to the editor.
        dismiss();
    }
}
