/*
 * Shows one child's totals over a week, month or year: happy and angry points, challenge counts
 * split by recurrence, and redeemed items. initViews finds the views and computes the first range.
 * The arrow buttons move the range by stepping one day past either edge. The week, month and year
 * tabs reset it to the interval that contains today. Every range change goes through
 * calculateStartAndEndDate, which stores startDate and endDate in fields and then calls refresh to
 * query Database with them. Picking another child in the horizontal list keeps the range and only
 * runs refresh again.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.ChildExpandableMiniAdapter;
import com.sellarel.sellarel.listeners.ChildListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Constants;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Utils;
import com.sellarel.sellarel.views.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportsFragment extends Fragment implements ChildListener {
    private static final int INTERVAL_TYPE_WEEK = 1;
    private static final int INTERVAL_TYPE_MONTH = 2;
    private static final int INTERVAL_TYPE_YEAR = 3;
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000), used to step just outside the current range.
     */
    private static final long FULL_DAY_INTERVAL = 86400000L;

    private Context context;
    private RecyclerView recyclerView;
    private ChildExpandableMiniAdapter adapter;
    private Child child;
    private CustomTextView dateRange,week,month,year;
    private CustomTextView totalHappyPoints, totalAngryPoints, monthlyItems, weeklyItems, dailyItems, otherItems, redeemedItems;
    /**
     * Inclusive bounds of the range on screen: startDate is 00:00:00.000 of its first day and
     * endDate is 23:59:59.999 of its last. The arrows and refresh both read them.
     */
    private Date startDate, endDate;
    /**
     * Holds one of the INTERVAL_TYPE constants. Its default of 0 matches none of them and falls
     * into the week branch of calculateStartAndEndDate.
     */
    private int interval;

    public static Fragment newInstance(Child child) {
        ReportsFragment fragment = new ReportsFragment();
        fragment.setArgs(child);
        return fragment;
    }

    private void setArgs(Child child) {
        this.child = child;
        // The name also goes into the arguments, so a fragment the system rebuilds finds the
        // child again.
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView=view.findViewById(R.id.recyclerview);
        // Uses the context kept by onAttach, which runs before onViewCreated.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Passing this as the ChildListener routes the chosen child to onChildSelected.
        adapter = new ChildExpandableMiniAdapter(Database.getChilds(), child, context, this);
        recyclerView.setAdapter(adapter);

        dateRange = view.findViewById(R.id.date_range);
        totalHappyPoints = view.findViewById(R.id.happy_points);
        totalAngryPoints = view.findViewById(R.id.angry_points);
        view.findViewById(R.id.left).setOnClickListener(v -> prevInterval());
        view.findViewById(R.id.right).setOnClickListener(v -> nextInterval());
        view.findViewById(R.id.new_user).setVisibility(View.VISIBLE);
        monthlyItems = view.findViewById(R.id.monthly_point);
        weeklyItems = view.findViewById(R.id.weekly_point);
        dailyItems = view.findViewById(R.id.daily_point);
        otherItems = view.findViewById(R.id.other_point);
        week = view.findViewById(R.id.week);
        month = view.findViewById(R.id.month);
        year = view.findViewById(R.id.year);
        redeemedItems = view.findViewById(R.id.redeemed_point);
        // Placed after every text view above is found, because it ends in refresh, which writes to
        // all of them. With interval still 0, this shows the current week.
        calculateStartAndEndDate(Calendar.getInstance());

        week.setOnClickListener(v -> toggleInterval(INTERVAL_TYPE_WEEK));
        month.setOnClickListener(v -> toggleInterval(INTERVAL_TYPE_MONTH));
        year.setOnClickListener(v -> toggleInterval(INTERVAL_TYPE_YEAR));

    }

    private void nextInterval() {
            // endDate is the last millisecond of the range, so adding a full day lands inside the
            // next interval. For example, a week ending Sunday 23:59:59.999 becomes the following
            // Monday 23:59:59.999, and that week's range is then computed.
            calculateStartAndEndDate(Utils.getCalendarFromDate(endDate.getTime() + FULL_DAY_INTERVAL));
    }

    private void prevInterval() {
        // startDate is 00:00 of the first day, so subtracting a full day gives 00:00 of the last
        // day of the previous interval.
        calculateStartAndEndDate(Utils.getCalendarFromDate(startDate.getTime() - FULL_DAY_INTERVAL));
    }

    private void calculateStartAndEndDate(Calendar cal) {
        // start and end are values for the calType field. Month and year keep start = 1, the first
        // day, and only the week branch replaces it.
        int calType, start = 1, end = 7;
        switch (interval) {
            case INTERVAL_TYPE_MONTH:
                // For example, February in a leap year gives 29, so the range ends on the month's
                // last day.
                end = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                calType = Calendar.DAY_OF_MONTH;
                break;
            case INTERVAL_TYPE_YEAR:
                end = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                calType = Calendar.DAY_OF_YEAR;
                break;
            case INTERVAL_TYPE_WEEK:
            default:
                // the week ends on the day before the locale's first day of the week
                start = Calendar.getInstance().getFirstDayOfWeek();
                // A Monday-first locale gives start 2 (MONDAY) and end 8. That is past SATURDAY
                // (7), so end becomes 1 (SUNDAY). A Sunday-first locale keeps 1 and 7.
                end = start + 6;
                if (end > Calendar.SATURDAY) end = start - 1;
                calType = Calendar.DAY_OF_WEEK;
                break;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
        // The time fields are zeroed before the day field is set, so startDate is the first
        // millisecond of the range.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Setting only the day field keeps cal inside the week, month or year it already points
        // at. This is why the arrows only need a date somewhere in the target interval.
        cal.set(calType, start);
        startDate = new Date(cal.getTimeInMillis());
        // Formatted now, because cal is moved to the end of the range next.
        String startS = sdf.format(cal.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(calType, end);
        endDate = new Date(cal.getTimeInMillis());

        dateRange.setText(String.format("%s - %s", startS, sdf.format(cal.getTime())));
        refresh();
    }

    private void refresh() {
        // Every field is reset to "0" first, so a count that is zero or less for the new range or
        // child does not leave the previous value showing.
        totalHappyPoints.setText("0");
        totalAngryPoints.setText("0");
        monthlyItems.setText("0");
        weeklyItems.setText("0");
        dailyItems.setText("0");
        otherItems.setText("0");
        redeemedItems.setText("0");

        int points = Database.getHappyPointsForInterval(child.getName(), startDate, endDate).intValue();
        // Only positive totals are written over the "0". A happy total of 12 shows as +12, and an
        // angry total of 3 shows as -3.
        if (points > 0) totalHappyPoints.setText(String.format("+%s", points));
        points = Database.getAngryPointsForInterval(child.getName(), startDate, endDate).intValue();
        if (points > 0) totalAngryPoints.setText(String.format("-%s", points));
        // Each recurrence constant gets its own count query, all using the same startDate and
        // endDate.
        long count = Database.getChallengeCount(child.getName(), Constants.MONTHLY, startDate, endDate);
        if (count > 0) monthlyItems.setText(String.valueOf(count));
        count = Database.getChallengeCount(child.getName(), Constants.WEEKLY, startDate, endDate);
        if (count > 0) weeklyItems.setText(String.valueOf(count));
        count = Database.getChallengeCount(child.getName(), Constants.DAILY, startDate, endDate);
        if (count > 0) dailyItems.setText(String.valueOf(count));
        count = Database.getChallengeCount(child.getName(), Constants.NOT_RECURRING, startDate, endDate);
        if (count > 0) otherItems.setText(String.valueOf(count));
        count = Database.getRedeemCount(child.getName(), startDate, endDate);
        if (count > 0) redeemedItems.setText(String.valueOf(count));
    }

    private void toggleInterval(int interval) {
        // Stored before the range is recomputed, because calculateStartAndEndDate picks its branch
        // from this field.
        this.interval = interval;
        // The chosen tab gets the yellow_dialog background and the other two are made transparent,
        // so only one tab looks selected.
        switch (interval) {
            case INTERVAL_TYPE_WEEK:
                week.setBackgroundResource(R.drawable.yellow_dialog);
                month.setBackgroundResource(android.R.color.transparent);
                year.setBackgroundResource(android.R.color.transparent);
                break;
            case INTERVAL_TYPE_MONTH:
                month.setBackgroundResource(R.drawable.yellow_dialog);
                week.setBackgroundResource(android.R.color.transparent);
                year.setBackgroundResource(android.R.color.transparent);
                break;
            case INTERVAL_TYPE_YEAR:
                year.setBackgroundResource(R.drawable.yellow_dialog);
                month.setBackgroundResource(android.R.color.transparent);
                week.setBackgroundResource(android.R.color.transparent);
                break;
            default:
                break;
        }
        // Each tab tap goes back to the interval that contains today, dropping any arrow
        // navigation.
        calculateStartAndEndDate(Calendar.getInstance());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onChildSelected(Child child) {
        this.child = child;
        refresh();
    }

}
