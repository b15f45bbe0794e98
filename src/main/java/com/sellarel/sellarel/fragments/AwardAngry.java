/*
 * Records an "angry" point entry for a child: the user types or picks a note and a point value,
 * and submit passes both to DetailActivity.addPoint. A sliding tips panel lists the stored "angry"
 * master point items in four categories; TipsListAdapter handles the list and its edit mode.
 * Picking a row comes back through onClick, which fills the note and points and closes the panel.
 * The hosting context is cast to DetailActivity throughout, and users who are not pro may be shown
 * an interstitial ad. performCloseButtonClick lets the host close an open panel and learn whether
 * it did.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.adapters.TipsListAdapter;
import com.sellarel.sellarel.listeners.TipsItemClickListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomAutoCompleteEditText;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AwardAngry extends Fragment implements TipsItemClickListener {

    private Context context;
    private CustomTextView warnText;
    private CustomEditText pointText;
    private View tipsLayout;
    private CustomButton tipsButton;
    private ImageButton closeTipsButton;
    /**
     * True from the start of the reveal animation until a close begins; performCloseButtonClick
     * decides from it.
     */
    private boolean tipsPageRevealed;
    private RecyclerView recyclerView;
    private TipsListAdapter listAdapter;
    private ImageView dummyView;
    private CustomTextView categoryText;
    private CustomTextView editText;
    private CustomTextView doneText;
    private CustomButton addNew;
    private ImageView dummyView2;
    private CustomButton submitButton;
    private CustomAutoCompleteEditText noteText;
    private Child child;

    /**
     * child is kept in a field, and its name in the Bundle so a rebuilt fragment finds it again. A
     * null child makes onViewCreated finish the activity before any view setup.
     */
    public static AwardAngry newInstance(Child child) {

        AwardAngry awardAngry = new AwardAngry();

        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        awardAngry.setArgs(child);
        awardAngry.setArguments(args);

        return awardAngry;
    }

    private void setArgs(Child child) {
        this.child = child;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_award_angry, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child field is lost when the fragment is rebuilt, so it is looked up again by the
        // saved name. If no child is found, the activity finishes and no views are set up.
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        if (child == null) {
            ((DetailActivity)context).setOkAndFinish(false);
            return;
        }

        initViews(view);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger logger = new Logger(context);
        logger.logScreen("Award Angry Screen");
    }

    private void initViews(View view) {

        // The ad is only requested when the user is not pro and the ad interval check passes; once
        // loaded, it is handed to the activity to show.
        if (!Sellarel.getInstance().isIsProUser(context)) {
            if (Sellarel.getInstance().checkAdInterval(context)) {
                InterstitialAd mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.ad_init_id_interstitial));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        ((DetailActivity) context).showLoadedAd(mInterstitialAd);
                    }
                });
            }
        }

        submitButton = view.findViewById(R.id.add_button);
        submitButton.setOnClickListener(v -> validate());
        warnText = view.findViewById(R.id.pin_warn_text);
        pointText = view.findViewById(R.id.point_input);
        tipsLayout = view.findViewById(R.id.tips_layout);
        tipsButton = view.findViewById(R.id.tips_button);
        noteText = view.findViewById(R.id.note_text);
        // Makes the tips button pulse between half and full opacity: each one-second fade reverses
        // and repeats without end after a 200 ms start delay.
        Animation delayedFading = new AlphaAnimation(0.5f, 1.0f);
        delayedFading.setDuration(1000);
        delayedFading.setStartOffset(200);
        delayedFading.setRepeatMode(Animation.REVERSE);
        delayedFading.setRepeatCount(Animation.INFINITE);
        tipsButton.startAnimation(delayedFading);
        // While the panel is open, both inputs lose focus and the tips and submit buttons stop
        // taking clicks, so the form behind it cannot be used.
        tipsButton.setOnClickListener(v -> {
            noteText.setFocusable(false);
            pointText.setFocusable(false);
            tipsButton.setClickable(false);
            submitButton.setClickable(false);
            revealTipsPage();
            Logger logger = new Logger(context);
            logger.logEvent("Tips Button", null);
        });
        closeTipsButton = view.findViewById(R.id.btn_close);
        // Undoes the reveal's lockout. Focusability in touch mode is set again too, since the
        // inputs need it to take focus on a tap. Suggestions are reloaded because the panel may
        // have changed the stored items.
        closeTipsButton.setOnClickListener(v -> {
            noteText.setFocusable(true);
            pointText.setFocusable(true);
            noteText.setFocusableInTouchMode(true);
            pointText.setFocusableInTouchMode(true);
            tipsButton.setClickable(true);
            submitButton.setClickable(true);
            closeTipsPage();
            loadSuggestionData(view);
        });

        // The tips list and the note suggestions are built 200 ms after view setup, so until then
        // the note field offers no dropdown.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            initializeTipsPage(view);
            loadSuggestionData(view);
        }, 200);
    }

    /**
     * Fills the note dropdown with the distinct names of all "angry" items, in query order, and
     * keeps the first occurrence of each name.
     */
    private void loadSuggestionData(View view) {

        RealmResults<MasterPointItem> items = Database.getMasterPointListForType("angry");

        List<String> names = new ArrayList<>();

        for (MasterPointItem item : items) {
            String name = item.getName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (context, android.R.layout.simple_dropdown_item_1line, names);

        noteText.setAdapter(adapter);

        // On a pick the keyboard is hidden and the points are taken from every item whose name
        // equals the trimmed note. With duplicates the last match wins: two "Yelling" items worth
        // 5 and then 10 leave 10 in the field.
        noteText.setOnItemClickListener((parent, v, position, id) -> {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            for (MasterPointItem item : items) {
                if (item.getName().equals(noteText.getText().toString().trim())) {
                    pointText.setText(String.valueOf(item.getPoint()));
                    Logger logger = new Logger(context);
                    logger.logEvent("Used Suggestion", null);
                }
            }
        });
    }

    /**
     * Sets up the tips list, starting on the Manners category, and wires the category, edit, add
     * and help controls.
     */
    private void initializeTipsPage(View view) {

        recyclerView = view.findViewById(R.id.suggestion_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RealmResults<MasterPointItem> items = Database.findMasterPointItemsForCategory("angry", "Manners");
        listAdapter = new TipsListAdapter(items, context, this, "angry");
        recyclerView.setAdapter(listAdapter);

        ImageButton behaviour = view.findViewById(R.id.behaviour);
        ImageButton chores = view.findViewById(R.id.chores);
        ImageButton responsibility = view.findViewById(R.id.responsibility);
        ImageButton others = view.findViewById(R.id.others);

        // Both overlay views close the panel when tapped, using the same path as the close button.
        dummyView = view.findViewById(R.id.dummy_view);
        dummyView.setOnClickListener(v -> closeTipsButton.performClick());
        dummyView2 = view.findViewById(R.id.dummy_view2);
        dummyView2.setOnClickListener(v -> closeTipsButton.performClick());

        addNew = view.findViewById(R.id.add_new_item);
        // The new item goes into whichever category name categoryText currently shows.
        addNew.setOnClickListener(v -> listAdapter.addNewItem(categoryText.getText().toString().trim()));
        View helpView = view.findViewById(R.id.tips_help);
        helpView.setOnClickListener(v -> ((DetailActivity)context).showHelpDialog(" How to plan a new Angry task ? Click on \"Edit\" to enter edit mode. Click \"Add New\" and add an Angry task. - Can I change the point of an existing task ? Yes. Just tap on a task while in edit mode. - Should I plan and add all tasks and points upfront to use the Sellarel app? No need. You can directly add any task in the Happy or Angry points screen and it will get automatically added under \"Other\" category. - Can I change a category of a task ? Yes. You can edit a task and change the category. - Can I delete a task in this managed list ? Yes. Just tap on a task while in edit mode. In the pop up you will see a delete icon to delete the task. - Can I change points while adding a task in the Happy or Angry point screen ? Yes. You can directly edit while adding in the Happy or Angry task screen and that value becomes the new default value for the task. - What happens if I add a task in the Happy or Angry point screen which is not already there in the task list ? This will become a new task and will be added under the \"Other\" category. - Can I add a new category ? Sorry. It is not possible to add or delete a category. "));

        categoryText = view.findViewById(R.id.category_text);
        editText = view.findViewById(R.id.edit_text);
        doneText = view.findViewById(R.id.done_text);
        // Edit and Done switch the adapter mode and set the adapter again so the rows are rebuilt.
        // In edit mode the category label is swapped for the Add New button.
        editText.setOnClickListener(v -> {
            listAdapter.editMode(true);
            recyclerView.setAdapter(listAdapter);
            editText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
            categoryText.setVisibility(View.INVISIBLE);
            addNew.setVisibility(View.VISIBLE);
        });
        doneText.setOnClickListener(v -> {
            listAdapter.editMode(false);
            recyclerView.setAdapter(listAdapter);
            editText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
            categoryText.setVisibility(View.VISIBLE);
            addNew.setVisibility(View.INVISIBLE);
        });
        // Each category button highlights itself with the white background, greys the other three
        // and reloads the list for "angry" plus that category. Its label text doubles as the
        // category key that addNew passes on.
        behaviour.setOnClickListener(v -> {
            categoryText.setText("Manners");
            behaviour.setBackgroundResource(R.drawable.round_white);
            chores.setBackgroundResource(R.drawable.round_grey);
            responsibility.setBackgroundResource(R.drawable.round_grey);
            others.setBackgroundResource(R.drawable.round_grey);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("angry", "Manners"));
        });
        chores.setOnClickListener(v -> {
            categoryText.setText("Chores");
            behaviour.setBackgroundResource(R.drawable.round_grey);
            chores.setBackgroundResource(R.drawable.round_white);
            responsibility.setBackgroundResource(R.drawable.round_grey);
            others.setBackgroundResource(R.drawable.round_grey);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("angry", "Chores"));
        });
        responsibility.setOnClickListener(v -> {
            categoryText.setText("Responsibility");
            behaviour.setBackgroundResource(R.drawable.round_grey);
            chores.setBackgroundResource(R.drawable.round_grey);
            responsibility.setBackgroundResource(R.drawable.round_white);
            others.setBackgroundResource(R.drawable.round_grey);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("angry", "Responsibility"));
        });
        others.setOnClickListener(v -> {
            categoryText.setText("Others");
            behaviour.setBackgroundResource(R.drawable.round_grey);
            chores.setBackgroundResource(R.drawable.round_grey);
            responsibility.setBackgroundResource(R.drawable.round_grey);
            others.setBackgroundResource(R.drawable.round_white);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("angry", "Others"));
        });
    }

    /**
     * The flag is set as soon as the slide starts. The panel and the overlays become visible only
     * when the animation ends, after clearAnimation.
     */
    private void revealTipsPage() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        tipsLayout.startAnimation(animation);
        tipsPageRevealed = true;

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                tipsLayout.clearAnimation();
                tipsLayout.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.VISIBLE);
                dummyView2.setVisibility(View.VISIBLE);
                Logger logger = new Logger(context);
                logger.logScreen("Tips Screen");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * When the slide ends, the panel is hidden and the Done control is clicked to leave edit mode,
     * so the panel reopens in view mode.
     */
    private void closeTipsPage() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_to_right);
        tipsLayout.startAnimation(animation);
        tipsPageRevealed = false;

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipsLayout.clearAnimation();
                tipsLayout.setVisibility(View.INVISIBLE);
                doneText.performClick();
                dummyView.setVisibility(View.GONE);
                dummyView2.setVisibility(View.GONE);
                Logger logger = new Logger(context);
                logger.logScreen("Award Angry Screen");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Empty points and an empty note show the same warning, whose text is left unchanged. The
     * submit event is logged on every attempt, including failed ones.
     */
    private void validate() {

        if (pointText.getText() == null || pointText.getText().toString().trim().isEmpty()) {
            warnText.setVisibility(View.VISIBLE);
        } else if (noteText.getText() == null || noteText.getText().toString().trim().isEmpty()) {
            warnText.setVisibility(View.VISIBLE);
        } else {
            String note = noteText.getText().toString().trim();
            // Parses the trimmed points text as a whole number; text that is none, or is out of
            // int range, shows the warning.
            try {
                // A leading minus is accepted, so "-3" sends -3 to addPoint.
                Integer point = Integer.valueOf(pointText.getText().toString().trim());

                ((DetailActivity)context).addPoint(point, "angry", note);
            } catch (NumberFormatException e) {
                warnText.setVisibility(View.VISIBLE);
            }
        }

        Logger logger = new Logger(context);
        logger.logEvent("Happy/Angry Submit", null);

    }

    /**
     * Returns true when an open panel was closed, letting the caller treat the press as used;
     * false means nothing was open.
     */
    public boolean performCloseButtonClick() {
        if (tipsPageRevealed) {
            closeTipsButton.performClick();
            tipsPageRevealed = false;
            return true;
        }
        return false;
    }

    /**
     * Called by TipsListAdapter when a tip row is chosen: fills the note and points from it, then
     * closes the panel.
     */
    @Override
    public void onClick(String title, int point) {
        noteText.setText(title);
        pointText.setText(String.valueOf(point));
        Logger logger = new Logger(context);
        logger.logEvent("Selected Tips Item", null);
        performCloseButtonClick();
    }
}
