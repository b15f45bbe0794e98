/*
 * Shows a dialog that adds a new challenge for one or more children or edits one existing user
 * challenge, and saves it through Database. onCreate picks one of three setups. With a master
 * challenge supplied, the form is prefilled and the child picker is shown. With a user challenge
 * supplied, the form is filled for editing and has no child picker. With neither, the form offers
 * the child picker plus autocomplete over stored master challenge names. The save button goes
 * through addChallengeIfPro, which either opens the buy-pro page or runs addChallenge.
 * addChallenge validates the form, writes to Database, notifies the listener and closes this
 * dialog and any parent dialog.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.adapters.ChildMiniAdapter;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.models.UserChallenge;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomAutoCompleteEditText;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class AddOrEditChallengeDialog extends Dialog {

    /**
     * Non-null means edit mode; it also decides whether the child picker exists and whether a
     * child must be selected on save.
     */
    private final UserChallenge challenge;
    private final Child child;
    /**
     * Master challenge the new user challenge is based on: passed in, or set when an autocomplete
     * entry is picked; addChallenge may drop it or replace it with a freshly created one.
     */
    private MasterChallenge masterChallenge;
    private final ChallengesListener listener;
    private final Context context;
    private CustomAutoCompleteEditText nameEt;
    private CustomEditText pointEt;
    private CustomEditText descriptionEt;
    private CheckBox checkBox;
    private Spinner intervalSpinner;
    private CustomTextView title;
    /**
     * Order matters: the interval listener treats position 0 as daily, 1 as weekly and 2 as
     * monthly.
     */
    private final String[] intervals = {"Daily", "Weekly", "Monthly"};
    /**
     * Index plus one equals the Calendar.DAY_OF_WEEK value, where 1 is Sunday, so Wednesday (4)
     * sits at index 3.
     */
    private final String[] weekDay = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private final String[] day = {"Day 1", "Day 2", "Day 3", "Day 4", "Day 5", "Day 6", "Day 7", "Day 8", "Day 9",
            "Day 10", "Day 11", "Day 12", "Day 13", "Day 14", "Day 15", "Day 16", "Day 17", "Day 18", "Day 19",
            "Day 20", "Day 21", "Day 22", "Day 23", "Day 24", "Day 25", "Day 26", "Day 27", "Day 28"};
    private Spinner daySpinner;
    /**
     * Recurrence day actually saved: -1 means unused; the day spinner listeners set one of the
     * pair and reset the other to -1, so at most one is set, and both are -1 for daily.
     */
    private int dayOfWeek = -1;
    private int dayOfMonth = -1;
    /**
     * 1-based day used only to preselect the day spinner when the weekly or monthly interval is
     * chosen.
     */
    private int spinnerDayOfWeek = 1;
    private int spinnerDayOfMonth = 1;
    /**
     * Optional dialog that opened this one; it is dismissed together with this dialog after a
     * successful save.
     */
    private Dialog parentDialog;
    private RecyclerView recyclerView;
    /**
     * Only created when a child picker is shown; stays null when editing an existing challenge.
     */
    private ChildMiniAdapter adapter;

    public AddOrEditChallengeDialog(Context context, UserChallenge challenge, MasterChallenge masterChallenge, Child child, ChallengesListener listener,
                                    Dialog parentDialog) {
        super(context);

        this.context = context;
        this.challenge = challenge;
        this.masterChallenge = masterChallenge;
        this.child = child;
        this.listener = listener;
        this.parentDialog = parentDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.add_challenge_dialog, findViewById(R.id.dialog));

        Calendar cal = Calendar.getInstance();

        nameEt = view.findViewById(R.id.name_et);
        pointEt = view.findViewById(R.id.point_et);
        descriptionEt = view.findViewById(R.id.description_et);
        checkBox = view.findViewById(R.id.recurring);
        intervalSpinner = view.findViewById(R.id.interval);
        daySpinner = view.findViewById(R.id.day);
        title = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Recurrence controls start locked and only unlock when the recurring box is checked.
        intervalSpinner.setEnabled(false);
        daySpinner.setEnabled(false);
        intervalSpinner.setClickable(false);
        daySpinner.setClickable(false);

        view.findViewById(R.id.save).setOnClickListener(v -> addChallengeIfPro(view));

        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        // Enabled and clickable are toggled together so the spinners can neither be used nor
        // opened while the challenge is not recurring.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                intervalSpinner.setEnabled(true);
                daySpinner.setEnabled(true);
                intervalSpinner.setClickable(true);
                daySpinner.setClickable(true);
            } else {
                intervalSpinner.setEnabled(false);
                daySpinner.setEnabled(false);
                intervalSpinner.setClickable(false);
                daySpinner.setClickable(false);
            }
        });

        // Each interval change rebuilds the day spinner with a fresh adapter and listener, so the
        // day list and the meaning of its positions always follow the chosen interval.
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Daily needs no day, so both saved days are cleared and the day spinner is
                // hidden.
                if (position == 0) {
                    dayOfWeek = -1;
                    dayOfMonth = -1;
                    daySpinner.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    daySpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, weekDay);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    daySpinner.setAdapter(spinnerAdapter);
                    // Converts the 1-based weekday to a spinner index, e.g. Calendar value 4
                    // (Wednesday) selects index 3.
                    daySpinner.setSelection(spinnerDayOfWeek - 1);
                    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                            // Selecting position 3 (Wednesday) stores dayOfWeek 4 and clears the
                            // monthly day.
                            dayOfMonth = -1;
                            dayOfWeek = position + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    daySpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, day);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    daySpinner.setAdapter(spinnerAdapter);
                    // Only days 1 to 28 are offered, later days fall back to the last entry
                    if (spinnerDayOfMonth >= 28) {
                        // For example, the 30th selects index 27, "Day 28", which the listener
                        // below saves as dayOfMonth 28.
                        daySpinner.setSelection(27);
                    } else {
                        daySpinner.setSelection(spinnerDayOfMonth - 1);
                    }
                    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                            // Position p maps to day p + 1, e.g. "Day 5" at position 4 stores
                            // dayOfMonth 5, and the weekly day is cleared.
                            dayOfWeek = -1;
                            dayOfMonth = position + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, intervals);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(intervalAdapter);

        title.setText(R.string.add_challenge);

        // Master-challenge mode: name and points come from the master and the name is locked so
        // the user challenge keeps its name; today's weekday and date become the preselected
        // recurrence days.
        if (masterChallenge != null) {
            nameEt.setText(masterChallenge.getName());
            nameEt.setEnabled(false);
            pointEt.setText(String.valueOf(masterChallenge.getPoint()));
            // Objects.toString keeps a null placeholder from appearing as the text "null" in the
            // hint.
            descriptionEt.setHint("Add specific details about the challenge. " + Objects.toString(masterChallenge.getPlaceholder(), ""));
            spinnerDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            spinnerDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The child picker is built from every stored child, with the passed child given to
            // the adapter.
            adapter = new ChildMiniAdapter(Database.getChilds(), child, context);
            recyclerView.setAdapter(adapter);
        } else {
            // Edit mode: the name and the recurring flag are locked, so only points, description
            // and the existing recurrence days stay editable.
            if (challenge != null) {
                title.setText(R.string.edit_challenge);
                nameEt.setText(challenge.getName());
                nameEt.setEnabled(false);
                checkBox.setEnabled(false);
                pointEt.setText(String.valueOf(challenge.getPoint()));
                descriptionEt.setText(challenge.getDescription());
                // Recurring challenges also lock both spinners, and the interval is chosen from
                // the stored days: a weekday means weekly, a month day means monthly, otherwise
                // daily.
                if (challenge.isRecurring()) {
                    checkBox.setChecked(true);
                    checkBox.setEnabled(false);
                    daySpinner.setEnabled(false);
                    intervalSpinner.setEnabled(false);
                    if (challenge.getDayOfWeek() != -1) {
                        daySpinner.setVisibility(View.VISIBLE);
                        intervalSpinner.setSelection(1);
                        // Set for the interval listener, which uses it to preselect the stored
                        // weekday in the day spinner.
                        spinnerDayOfWeek = challenge.getDayOfWeek();
                    } else if (challenge.getDayOfMonth() != -1) {
                        daySpinner.setVisibility(View.VISIBLE);
                        intervalSpinner.setSelection(2);
                        spinnerDayOfMonth = challenge.getDayOfMonth();
                    } else {
                        intervalSpinner.setSelection(0);
                        daySpinner.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Fresh-add mode: same child picker as master-challenge mode, plus autocomplete
                // over all stored master challenge names.
                spinnerDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                spinnerDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter = new ChildMiniAdapter(Database.getChilds(), child, context);
                recyclerView.setAdapter(adapter);

                RealmResults<MasterChallenge> masterChallenges = Database.findMasterChallenges();
                List<String> masterChallengeNames = new ArrayList<>();
                for (MasterChallenge masterChallenge : masterChallenges) {
                    masterChallengeNames.add(masterChallenge.getName());
                }

                ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>
                        (context, android.R.layout.simple_dropdown_item_1line, masterChallengeNames);
                nameEt.setAdapter(nameAdapter);
                // Choosing a suggestion hides the keyboard and adopts the matching master's
                // points, placeholder hint and identity. The loop does not stop at the first
                // match, so with duplicate names the last one wins.
                nameEt.setOnItemClickListener((adapterView, v, i, l) -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    for (MasterChallenge master : masterChallenges) {
                        if (master.getName().equals(nameEt.getText().toString().trim())) {
                            descriptionEt.setHint("Add specific details about the challenge. " + Objects.toString(master.getPlaceholder(), ""));
                            pointEt.setText(String.valueOf(master.getPoint()));
                            this.masterChallenge = master;
                        }
                    }
                });
            }
        }


        setContentView(view);
        // The transparent decor background lets the layout's own shape show, and the window is
        // stretched to full width.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        Objects.requireNonNull(getWindow()).setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pro users can always save. Other users may save only one-off challenges; checking the
     * recurring box sends them to the buy-pro page and leaves this dialog open.
     */
    private void addChallengeIfPro(View view) {
        // Recurring challenges are only available to pro users
        if (Sellarel.getInstance().isIsProUser(context))
            addChallenge(view);
        else {
            if (checkBox.isChecked())
                gotoBuyProPage();
            else
                addChallenge(view);
        }
    }

    /**
     * The context must be a MainActivity or a DetailActivity; any other context fails the cast to
     * DetailActivity with a ClassCastException.
     */
    private void gotoBuyProPage() {
        if (context instanceof MainActivity) {
            ((MainActivity) context).gotoBuyProPage("challenge");
        } else
            ((DetailActivity) context).gotoBuyProPage("challenge");
    }

    /**
     * Validates the form in a fixed order and shows only the first failing message in the warning
     * text. The checks are: name and points present, points at least 1, and for a new challenge at
     * least one child selected. Only after all three pass is anything written.
     */
    private void addChallenge(View view) {
        TextView warnText = view.findViewById(R.id.pin_warn_text);
        if (nameEt.getText() == null || nameEt.getText().toString().trim().isEmpty()
                || pointEt.getText() == null || pointEt.getText().toString().trim().isEmpty()) {
            warnText.setVisibility(View.VISIBLE);
            warnText.setText(R.string.some_fields_are_empty);
        } else {
            if (Integer.parseInt(pointEt.getText().toString().trim()) < 1) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(R.string.points_should_be_greater);
            } else {
                // The challenge null check comes first, so in edit mode the adapter, which is null
                // there, is never read.
                if (challenge == null && adapter.getSelectedChildNames().size() == 0) {
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setText(R.string.should_select_atleast_one_child);
                } else {
                    String name = nameEt.getText().toString().trim();
                    int point = Integer.parseInt(pointEt.getText().toString().trim());
                    String description = descriptionEt.getText() != null ? descriptionEt.getText().toString().trim() : "";
                    // A master whose name no longer matches the typed name is dropped. For
                    // example, picking "Reading" and then typing "Reading time" creates a new
                    // master instead of reusing "Reading".
                    if (masterChallenge != null && !masterChallenge.getName().equals(name)) {
                        masterChallenge = null;
                    }

                    if (challenge == null) {
                        if (masterChallenge == null) {
                            // A new master is stored under category "Other". The local object gets
                            // the returned id and the same fields, so the call below can use it.
                            masterChallenge = new MasterChallenge();
                            masterChallenge.setId(Database.addMasterChallenge(name, point, "Other"));
                            masterChallenge.setName(name);
                            masterChallenge.setPoint(point);
                            masterChallenge.setCategory("Other");
                        } else {
                            // Reusing a master with different points also updates the stored
                            // master's points.
                            if (masterChallenge.getPoint() != point) {
                                Database.editMasterChallenge(masterChallenge.getId(), masterChallenge.getName(), point, masterChallenge.getCategory());
                            }
                        }

                        // One user challenge is added per selected child name, and the listener is
                        // handed to Database instead of being called here. The recurrence days are
                        // passed as they are, next to the recurring flag.
                        Database.addUserChallengeForMultipleChild(masterChallenge.getName(), masterChallenge.getPoint(), description,
                                adapter.getSelectedChildNames(), checkBox.isChecked(),
                                dayOfWeek, dayOfMonth, listener);
                    } else {
                        // Edit mode updates the single challenge for this dialog's child and
                        // notifies the listener directly.
                        Database.editUserChallenge(challenge.getId(), name, point, child.getName(), description, checkBox.isChecked(), dayOfWeek, dayOfMonth);
                        listener.challengeUpdated();
                    }

                    // Both dialogs close only after a successful save; a validation failure keeps
                    // them open.
                    if (parentDialog != null)
                        parentDialog.dismiss();
                    dismiss();
                }
            }
        }
    }

}
