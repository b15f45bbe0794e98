/*
 * Lists a child's challenges in one of two modes, chosen by the page position the adapter is built
 * with: page 0 shows active challenges, and any other page shows expired ones with an extra
 * clear-all row at the top. Each challenge row looks up its UserChallenge definition for the name,
 * description, points and recurrence, and accomplished rows are shown in the primary colour with
 * their accomplished and next times. Edits, deletions, clears and accomplishments go through
 * Database and then call challengeUpdated, which requeries through refresh and, on the active
 * page, raises a flag on the application object. The adapter is also the ChallengesListener handed
 * to the edit dialog, so saving there refreshes this list.
 */
package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.dialogs.AddOrEditChallengeDialog;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.Challenge;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.UserChallenge;
import com.sellarel.sellarel.utils.Constants;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;

import io.realm.RealmResults;

public class ChallengesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChallengesListener {

    public static class ClearAllView extends RecyclerView.ViewHolder {

        CustomTextView clearAll;

        public ClearAllView(@NonNull View itemView) {
            super(itemView);
            clearAll = itemView.findViewById(R.id.clear_all);
        }

    }

    public static class ChallengeView extends RecyclerView.ViewHolder {

        CustomTextView giftTitle;
        CustomTextView giftBody;
        ConstraintLayout itemContainer;
        CustomTextView giftEarnedPoint;
        ProgressBar giftProgressBar;
        ConstraintLayout accomplishedLayout;
        CustomTextView redeemedTime;
        ConstraintLayout nextLayout;
        CustomTextView nextTime;
        ConstraintLayout expiryLayout;
        CustomTextView expiryTime;
        CustomTextView recurringIndicator;
        ImageButton options;
        CustomButton accomplished;
        CustomTextView expiryOnText;

        public ChallengeView(@NonNull View itemView) {
            super(itemView);
            giftTitle = itemView.findViewById(R.id.gift_title);
            giftBody = itemView.findViewById(R.id.gift_body);
            itemContainer = itemView.findViewById(R.id.item_container);
            giftEarnedPoint = itemView.findViewById(R.id.gift_text_earned);
            giftProgressBar = itemView.findViewById(R.id.gift_progress_bar);
            accomplishedLayout = itemView.findViewById(R.id.redeem_layout);
            redeemedTime = itemView.findViewById(R.id.redeemed_time);
            nextLayout = itemView.findViewById(R.id.redeem_layout1);
            nextTime = itemView.findViewById(R.id.redeemed_time1);
            expiryLayout = itemView.findViewById(R.id.expiry_layout);
            expiryTime = itemView.findViewById(R.id.expiry_time);
            recurringIndicator = itemView.findViewById(R.id.recurring_indicator);
            options = itemView.findViewById(R.id.options);
            accomplished = itemView.findViewById(R.id.accomplish_button);
            expiryOnText = itemView.findViewById(R.id.expiry_on);
        }

    }

    /**
     * Holds the query results, which refresh replaces wholesale; in the expired mode, row
     * positions are one higher than indices here.
     */
    private RealmResults<Challenge> items;
    private final Child child;
    private Context context;
    /**
     * True only when the adapter is built for page 0; it fixes which query, header row, menu and
     * expiry label are used.
     */
    private boolean isActive;

    public ChallengesAdapter(Context context, Child child, int position) {

        this.context = context;
        if (position == 0) {
            isActive = true;
            items = Database.findChallenges(child.getName(), true);
        } else {
            items = Database.findChallenges(child.getName(), false);
        }
        this.child = child;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the expired list has a header: its row 0 gets view type 1, the clear-all row, and
        // every other row gets type 0.
        if (position == 0 && !isActive) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.challenge_item_clear_all, parent, false);
            return new ClearAllView(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.challenge_item, parent, false);
        return new ChallengeView(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() != 1) {

            final ChallengeView view = (ChallengeView) holder;

            if (isActive){
                view.expiryOnText.setText(R.string.valid_till);
            } else {
                view.expiryOnText.setText(R.string.expired_on);
                // Shifts past the clear-all header, so in the expired list row 1 shows items[0],
                // row 2 shows items[1], and so on.
                position--;
            }

            final Challenge challenge = items.get(position);

            final UserChallenge userChallenge = Database.getUserChallenge(challenge.getUserChallengeId());

            view.giftTitle.setText(userChallenge.getName());
            // A null, empty or whitespace-only description falls back to the name, so the body
            // text is always set.
            if (userChallenge.getDescription() == null || userChallenge.getDescription().trim().length() <= 0) {
                view.giftBody.setText(userChallenge.getName());
            } else {
                view.giftBody.setText(userChallenge.getDescription());
            }

            // Setting both max and progress to 1 keeps the bar full.
            view.giftProgressBar.setMax(1);
            view.giftProgressBar.setProgress(1);

            // Values of five digits or more, such as 10000, use the smaller text size so they fit.
            if (userChallenge.getPoint() > 9999) {
                view.giftEarnedPoint.setTextSize(15);
            } else {
                view.giftEarnedPoint.setTextSize(20);
            }

            view.giftEarnedPoint.setText(String.valueOf(userChallenge.getPoint()));
            if (userChallenge.isRecurring()) {
                view.recurringIndicator.setVisibility(View.VISIBLE);
                view.expiryLayout.setVisibility(View.VISIBLE);
                view.expiryTime.setText(DateFormat.format("MMM dd, hh:mm a", challenge.getExpiryDate()));
                // -1 marks an unset recurrence day. Both unset means daily, only the day of month
                // unset means weekly, and a set day of month means monthly whatever the day of
                // week.
                if (userChallenge.getDayOfMonth() == -1 && userChallenge.getDayOfWeek() == -1) {
                    view.recurringIndicator.setText(R.string.daily);
                } else if (userChallenge.getDayOfMonth() == -1) {
                    view.recurringIndicator.setText(R.string.weekly);
                } else {
                    view.recurringIndicator.setText(R.string.monthly);
                }
            } else {
                view.recurringIndicator.setVisibility(View.GONE);
                view.expiryLayout.setVisibility(View.GONE);
            }

            if (isActive) {
                // Active rows get an edit/delete menu, and recurring challenges get their own
                // delete message and confirm label.
                view.options.setOnClickListener(v -> {

                    PopupMenu popup = new PopupMenu(context, view.options);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.adapter_options_menu);

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(item -> {

                        if (item.getItemId() == R.id.edit) {
                            editChallenge(userChallenge);
                            return true;
                        }
                        if (item.getItemId() == R.id.delete) {
                            if (isActive) {
                                if (userChallenge.isRecurring()) {
                                    deleteChallenge(userChallenge.getId(), R.string.delete_recurring_challenge_message, R.string.confirm);
                                } else {
                                    deleteChallenge(userChallenge.getId(), R.string.delete_challenge_message, R.string.delete);
                                }
                            } else {
                                clearChallenge(challenge.getId());
                            }
                            return true;
                        }
                        return false;
                    });
                    popup.show();
                });
            }
            else {
                // Expired rows offer only clear, which removes this challenge instance by its own
                // id rather than its UserChallenge definition.
                view.options.setOnClickListener(v -> {

                    PopupMenu popup = new PopupMenu(context, view.options);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.adapter_options_menu_expired);

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.clear) {
                            clearChallenge(challenge.getId());
                            return true;
                        }
                        return false;
                    });
                    popup.show();
                });
            }

            // Accomplished rows hide the accomplish button, the expiry area and the options, which
            // overrides the expiry visibility set above for recurring challenges; a recurring one
            // shows its expiry date as the next time.
            if (challenge.isAccomplished()) {

                view.accomplished.setVisibility(View.GONE);
                view.expiryLayout.setVisibility(View.GONE);
                view.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                view.accomplishedLayout.setVisibility(View.VISIBLE);
                view.redeemedTime.setText(DateFormat.format("MMM dd, hh:mm a", challenge.getAccomplishedTime()));
                if (challenge.getInterval() == Constants.NOT_RECURRING) {
                    view.nextLayout.setVisibility(View.GONE);
                } else {
                    view.nextLayout.setVisibility(View.VISIBLE);
                    view.nextTime.setText(DateFormat.format("MMM dd, hh:mm a", challenge.getExpiryDate()));
                }

                view.options.setVisibility(View.GONE);

            } else {
                // Each view toggled in the accomplished branch is reset here as well, because a
                // recycled holder may still carry the accomplished state.
                view.accomplished.setVisibility(View.VISIBLE);
                view.accomplishedLayout.setVisibility(View.GONE);
                view.nextLayout.setVisibility(View.GONE);
                view.options.setVisibility(View.VISIBLE);
                view.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                view.accomplished.setOnClickListener(v -> accomplishChallenge(challenge, userChallenge));
            }
        }
        else {
            ((ClearAllView)holder).clearAll.setOnClickListener(v -> clearAllPendingChallenges());
        }

    }

    @Override
    public int getItemCount() {
        // Active mode gives one row per challenge. Expired mode adds a header row, but shows
        // nothing at all when there is nothing to clear; for example, 3 expired challenges give 4
        // rows and 0 give 0.
        if (isActive) {
            return items.size();
        }
        else {
            if (items.size() == 0) {
                return 0;
            }
        }
        return items.size() + 1;
    }

    public void refresh() {
        // Requeries with the same mode flag and rebinds every row, so click handlers pick up the
        // new challenge objects.
        items = Database.findChallenges(child.getName(), isActive);
        notifyDataSetChanged();
    }

    private void clearAllPendingChallenges() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.clear_challenge);
        builder.setCancelable(true);
        builder.setMessage(R.string.clear_pending_challenge_message);
        // On confirm, all pending challenges for this child's name are cleared in Database and the
        // list is requeried.
        builder.setPositiveButton("Confirm", (dialog, which) -> {
            Database.clearPendingChallenges(child.getName());
            refresh();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });
        builder.show();
    }

    private void accomplishChallenge(Challenge challenge, UserChallenge userChallenge) {

        // Records a point entry tagged "challenge" with the challenge name before the instance is
        // marked accomplished.
        Database.addPoint(userChallenge.getChild(), userChallenge.getPoint(), "challenge", "Accomplished challenge \"" + userChallenge.getName() + "\"", null);
        Database.challengeAccomplished(challenge.getId());

        Toast.makeText(context, R.string.challenge_accomplished_message, Toast.LENGTH_LONG).show();

        // Both totals are computed from the child's current values plus the challenge points; for
        // example, 120 total and 40 happy with a 30-point challenge become 150 and 70.
        Database.updateTotalPoint(child, child.getTotalPoints() + userChallenge.getPoint());
        Database.updateHappyPoint(child, child.getHappyPoints() + userChallenge.getPoint());

        challengeUpdated();

    }

    private void editChallenge(UserChallenge userChallenge) {
        // Passes this adapter as the listener, so saving the edit calls back into challengeAdded
        // or challengeUpdated here.
        AddOrEditChallengeDialog dialog = new AddOrEditChallengeDialog(context, userChallenge, null, child, this, null);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void clearChallenge(int id) {
        Database.removeChallenge(id);
        challengeUpdated();
    }

    /**
     * Asks for confirmation first; confirming deletes the UserChallenge definition by id, not a
     * single challenge instance, and then refreshes.
     */
    public void deleteChallenge(final int id, int message, int confirm) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_challenge);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(confirm, (dialog, which) -> {
            Database.deleteUserChallenge(id);
            challengeUpdated();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });
        builder.show();

    }

    @Override
    public void challengeAdded() {
        refresh();
    }

    @Override
    public void challengeUpdated() {

        if (isActive) {
            // Only changes made from the active page set the application flag for the challenge
            // view pager.
            Sellarel.getInstance().refreshChallengeViewPager = true;
        }
        refresh();
    }

}
