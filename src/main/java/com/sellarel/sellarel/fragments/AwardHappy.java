/*
 * Android fragment where the user awards "happy" points to a child by entering a note and a point
 * value, then passing them to the hosting DetailActivity. The note field autocompletes from stored
 * "happy" master point items, and choosing a suggestion fills in its stored points. A tips panel
 * slides in over the form and lists items by category (Manners, Chores, Responsibility, Others).
 * It has an edit mode for adding or changing items, and tapping an item fills both fields and
 * closes the panel. The host must be a DetailActivity, because the stored context is cast to it.
 * The panel is wired 200 ms after the views exist, and tipsPageRevealed tracks whether it is open.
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
import android.widget.AutoCompleteTextView;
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
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Implements TipsItemClickListener so that taps on rows in the tips list arrive in onClick, which
 * copies the item into the form.
 */
public class AwardHappy extends Fragment implements TipsItemClickListener{

    private ImageButton closeTipsButton;
    private View tipsLayout;
    private ImageView dummyView,dummyView2;
    /**
     * Set true as soon as the slide-in starts, not when it ends, and false as soon as the
     * slide-out starts; performCloseButtonClick reads it.
     */
    private boolean tipsPageRevealed;
    private RecyclerView recyclerView;
    /**
     * Captured in onAttach and used for every DetailActivity cast, logger, adapter and system
     * service lookup in this class.
     */
    private Context context;
    private TipsListAdapter listAdapter;
    /**
     * categoryText holds the selected category name, which the Add New button reads; editText and
     * doneText swap visibility to enter and leave edit mode.
     */
    private CustomTextView categoryText,editText,doneText;
    private CustomButton addNew;

    /**
     * The child's name also goes into the Bundle, so a fragment the system rebuilds on its own
     * finds the child again in onViewCreated.
     */
    public static AwardHappy newInstance(Child child) {
        AwardHappy awardHappy = new AwardHappy();
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        // Keeping the child in the field spares the first onViewCreated a database lookup; a null
        // child stores a null name in the arguments.
        awardHappy.setArgs(child);
        awardHappy.setArguments(args);
        return awardHappy;
    }

    private CustomButton submitButton,tipsButton;
    private CustomTextView warnText;
    private CustomEditText pointText;
    private AutoCompleteTextView noteText;
    /**
     * In the shown code the child is only checked for null; whether it is found decides if the
     * form is built at all.
     */
    private Child child;

    private void setArgs(Child child) {
        this.child = child;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_award_happy,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are lost when the system recreates the fragment, so the child is looked up again
        // by the name saved in newInstance.
        if(child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        // Without a child the activity finishes with a false result, and initViews is skipped, so
        // no view fields are assigned.
        if(child == null)
            ((DetailActivity)context).setOkAndFinish(false);
        else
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
        // Runs on every resume, including a return from another screen, so the screen view is
        // logged each time.
        new Logger(context).logScreen("Award Happy Screen");
    }

    private void initViews(@NonNull View view){
        // The interstitial is requested only for non-pro users whose ad interval check passes;
        // once it loads, the activity is asked to show it.
        if(!Sellarel.getInstance().isIsProUser(context) && Sellarel.getInstance().checkAdInterval(context)){
            final InterstitialAd mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.ad_init_id_interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ((DetailActivity)context).showLoadedAd(mInterstitialAd);
                }
            });
        }
        submitButton = view.findViewById(R.id.add_button);
        submitButton.setOnClickListener(v-> validate());
        warnText = view.findViewById(R.id.pin_warn_text);
        pointText = view.findViewById(R.id.point_input);
        tipsLayout = view.findViewById(R.id.tips_layout);
        tipsButton = view.findViewById(R.id.tips_button);
        noteText = view.findViewById(R.id.note_text);
        // The button blinks between half and full opacity: 1000 ms each way after a 200 ms start
        // offset, so one dim-bright-dim cycle takes 2 s and repeats forever.
        Animation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tipsButton.startAnimation(anim);
        tipsButton.setOnClickListener(v->{
            // While the panel is open, both fields lose focusability and both buttons stop
            // responding, so input cannot reach the form under the panel.
            noteText.setFocusable(false);
            pointText.setFocusable(false);
            tipsButton.setClickable(false);
            submitButton.setClickable(false);
            AwardHappy.this.revealTipsPage();
            new Logger(context).logEvent("Tips Button",null);
        });

        closeTipsButton = view.findViewById(R.id.btn_close);
        closeTipsButton.setOnClickListener(v->{
            // setFocusable(false) also clears focusable-in-touch-mode, so both flags are restored
            // here. Suggestions are reloaded because edits made in the panel may have changed the
            // stored items.
            noteText.setFocusable(true);
            pointText.setFocusable(true);
            noteText.setFocusableInTouchMode(true);
            pointText.setFocusableInTouchMode(true);
            tipsButton.setClickable(true);
            submitButton.setClickable(true);
            AwardHappy.this.closeTipsPage();
            loadSuggestionData(view);
        });

        // The Handler is created on the main thread, so the panel setup and the first suggestion
        // load run there 200 ms later.
        new Handler().postDelayed(()-> {
            AwardHappy.this.initializeTipsPage(view);
            loadSuggestionData(view);
        },200);
    }

    private void loadSuggestionData(@NonNull View view){
        // Kept final because the item-click listener below scans these same results later to find
        // the chosen name's points.
        final RealmResults<MasterPointItem> items = Database.getMasterPointListForType("happy");
        ArrayList<String> names = new ArrayList<>();
        // Duplicate names are dropped and first-seen order is kept, so items named Share, Share,
        // Help give the dropdown Share, Help.
        for(MasterPointItem item : items){
            String name = item.getName();
            if(!names.contains(name))
                names.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,names);
        noteText.setAdapter(adapter);
        // Hides the keyboard, then compares each item's name with the trimmed field text. Every
        // match writes its points, so with two "Share" items worth 5 and 10 the field ends at 10,
        // and one event is logged per match.
        noteText.setOnItemClickListener((parent,v,position,id)->{
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            for(MasterPointItem item : items){
                if(item.getName().equals(noteText.getText().toString().trim())){
                    pointText.setText(String.valueOf(item.getPoint()));
                    new Logger(context).logEvent("Used Suggestion",null);
                }
            }
        });
    }

    private void initializeTipsPage(@NonNull View view){
        recyclerView = view.findViewById(R.id.suggestion_list);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list first shows the Manners category of "happy" items; the category buttons below
        // swap the data.
        listAdapter = new TipsListAdapter(Database.findMasterPointItemsForCategory("happy","Manners"),context,this,"happy");
        recyclerView.setAdapter(listAdapter);
        final ImageButton mannersButton = view.findViewById(R.id.behaviour),choresButton = view.findViewById(R.id.chores),respoButton = view.findViewById(R.id.responsibility),othersButton = view.findViewById(R.id.others);
        // Both dummy views act as the tap-outside area: tapping either one runs the same close
        // logic as the close button.
        dummyView = view.findViewById(R.id.dummy_view); dummyView.setOnClickListener(v->closeTipsButton.performClick());
        dummyView2 = view.findViewById(R.id.dummy_view2); dummyView2.setOnClickListener(v->closeTipsButton.performClick());
        // A new item goes into whichever category name categoryText currently shows, trimmed.
        addNew = view.findViewById(R.id.add_new_item);addNew.setOnClickListener(v->listAdapter.addNewItem(categoryText.getText().toString().trim()));
        view.findViewById(R.id.tips_help).setOnClickListener(v->{
            ((DetailActivity)context).showHelpDialog("How to plan a new Happy task ? Click on \"Edit\" to enter edit mode. Click \"Add New\" and add a Happy task. - " +
                    "Can I change the point of an existing task ? Yes. Just tap on a task while in edit mode. - " +
                    "Should I plan and add all tasks and points upfront to use the Sellarel app? No need. You can directly add any task in the Happy or Angry points screen and it will get automatically added under \"Other\" category. - " +
                    "Can I change a category of a task ? Yes. You can edit a task and change the category. - " +
                    "Can I delete a task in this managed list ? Yes. Just tap on a task while in edit mode. In the pop up you will see a delete icon to delete the task. - " +
                    "Can I change points while adding a task in the Happy or Angry point screen ? Yes. You can directly edit while adding in the Happy or Angry task screen and that value becomes the new default value for the task. - " +
                    "What happens if I add a task in the Happy or Angry point screen which is not already there in the task list ? This will become a new task and will be added under the \"Other\" category. - " +
                    "Can I add a new category ? Sorry. It is not possible to add or delete a category. ");
        });
        categoryText = view.findViewById(R.id.category_text);
        editText = view.findViewById(R.id.edit_text);
        doneText = view.findViewById(R.id.done_text);
        // Setting the same adapter again makes the RecyclerView rebind every row, so the rows
        // redraw for edit mode. The category label is made invisible rather than gone, so it keeps
        // its layout space while Add New shows.
        editText.setOnClickListener(v->{
            listAdapter.editMode(true);
            recyclerView.setAdapter(listAdapter);
            editText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
            categoryText.setVisibility(View.INVISIBLE);
            addNew.setVisibility(View.VISIBLE);
        });

        doneText.setOnClickListener(v->{
            // Leaves edit mode and restores the view-mode header; closeTipsPage also triggers
            // this, so the panel always reopens out of edit mode.
            listAdapter.editMode(false);
            recyclerView.setAdapter(listAdapter);
            editText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
            categoryText.setVisibility(View.VISIBLE);
            addNew.setVisibility(View.INVISIBLE);
        });

        // Each category button turns its own background white and the other three yellow, sets
        // categoryText (which Add New depends on), and loads that category's "happy" items.
        mannersButton.setOnClickListener(v->{
            categoryText.setText("Manners");
            mannersButton.setBackgroundResource(R.drawable.round_white);
            choresButton.setBackgroundResource(R.drawable.round_yellow);
            respoButton.setBackgroundResource(R.drawable.round_yellow);
            othersButton.setBackgroundResource(R.drawable.round_yellow);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("happy","Manners"));
        });

        choresButton.setOnClickListener(v->{
            categoryText.setText("Chores");
            mannersButton.setBackgroundResource(R.drawable.round_yellow);
            choresButton.setBackgroundResource(R.drawable.round_white);
            respoButton.setBackgroundResource(R.drawable.round_yellow);
            othersButton.setBackgroundResource(R.drawable.round_yellow);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("happy","Chores"));
        });

        respoButton.setOnClickListener(v->{
            categoryText.setText("Responsibility");
            mannersButton.setBackgroundResource(R.drawable.round_yellow);
            choresButton.setBackgroundResource(R.drawable.round_yellow);
            respoButton.setBackgroundResource(R.drawable.round_white);
            othersButton.setBackgroundResource(R.drawable.round_yellow);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("happy","Responsibility"));
        });

        othersButton.setOnClickListener(v->{
            categoryText.setText("Others");
            mannersButton.setBackgroundResource(R.drawable.round_yellow);
            choresButton.setBackgroundResource(R.drawable.round_yellow);
            respoButton.setBackgroundResource(R.drawable.round_yellow);
            othersButton.setBackgroundResource(R.drawable.round_white);
            listAdapter.changeData(Database.findMasterPointItemsForCategory("happy","Others"));
        });

    }

    /**
     * The panel becomes VISIBLE only when the slide-in ends; the dummy views appear at the same
     * moment, so tapping outside cannot close it during the animation.
     */
    private void revealTipsPage() {
        Animation right_in = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        tipsLayout.startAnimation(right_in);
        tipsPageRevealed = true;
        right_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                tipsLayout.clearAnimation();
                tipsLayout.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.VISIBLE);
                dummyView2.setVisibility(View.VISIBLE);
                new Logger(context).logScreen("Tips Screen");
            }
            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }

    /**
     * When the slide-out ends, the panel is hidden, edit mode is left through doneText, and the
     * dummy views are removed so they stop catching taps.
     */
    private void closeTipsPage(){
        Animation right_out = AnimationUtils.loadAnimation(context, R.anim.slide_to_right);
        tipsLayout.startAnimation(right_out);
        tipsPageRevealed  = false;
        right_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                tipsLayout.clearAnimation();
                tipsLayout.setVisibility(View.INVISIBLE);
                doneText.performClick();
                dummyView.setVisibility(View.GONE);
                dummyView2.setVisibility(View.GONE);
                new Logger(context).logScreen("Award Happy Screen");
            }
            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
    }

    /**
     * Shows the warning if either field is blank after trimming, otherwise parses the points and
     * hands them on. The warning is never hidden again here, and the submit event is logged
     * whatever the outcome.
     */
    private void validate(){
        if(pointText.getText() == null || pointText.getText().toString().trim().isEmpty())
            warnText.setVisibility(View.VISIBLE);
        else{
            if(noteText.getText() == null || noteText.getText().toString().trim().isEmpty())
                warnText.setVisibility(View.VISIBLE);
            else{
                final String note = noteText.getText().toString().trim();
                // The point text must parse as a whole number within int range, or the warning
                // shows instead.
                try {
                    // Input like "12" becomes 12 and is sent to addPoint with type "happy" and the
                    // trimmed note, while "1.5" or "99999999999" throws and shows the warning.
                    final Integer point = Integer.valueOf(pointText.getText().toString().trim());
                    ((DetailActivity)context).addPoint(point,"happy",note);
                } catch (NumberFormatException e) {
                    warnText.setVisibility(View.VISIBLE);
                }
            }
        }
        new Logger(context).logEvent("Happy/Angry Submit",null);
    }

    /**
     * Returns true when the panel was open and a close was started, and false when there was
     * nothing to close.
     */
    public boolean performCloseButtonClick(){
        if(tipsPageRevealed) {
            closeTipsButton.performClick();
            // The reset repeats what closeTipsPage already does, so the flag is false even before
            // the animation ends.
            tipsPageRevealed = false;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(String item,int point) {
        // Fills the note and point fields from the tapped tips item, then closes the panel the
        // same way the close button does.
        noteText.setText(item);
        pointText.setText(String.valueOf(point));
        new Logger(context).logEvent("Selected Tips Item",null);
        performCloseButtonClick();
    }
}
