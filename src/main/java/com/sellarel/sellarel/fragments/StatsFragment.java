/*
 * Shows one child's happy and angry point totals over a week, month or year window, plus a line
 * chart that splits that window into seven buckets. calculateStartAndEndDate is the hub: the
 * week/month/year toggles and the left/right arrows each hand it a Calendar, and it stores
 * startDate and endDate, updates the range text and calls refresh. refresh queries Database for
 * the whole window and for each bucket, then redraws the chart. Picking another child in the
 * horizontal list calls onChildSelected, which redraws the same window for that child. The
 * interval field must be set before a window is computed, since the dates and the axis labels both
 * read it.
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.adapters.ChildExpandableMiniAdapter;
import com.sellarel.sellarel.listeners.ChildListener;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Utils;
import com.sellarel.sellarel.views.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registered with the child list adapter as its ChildListener, so a tap on another child redraws
 * the chart for the current window.
 */
public class StatsFragment extends Fragment implements ChildListener {

    private RecyclerView recyclerView;
    private CustomTextView dateRange, week, month, year, totalHappyPoints, totalAngryPoints;
    private ChildExpandableMiniAdapter adapter;

    /**
     * Set in onAttach, which runs before onViewCreated, so initViews and refresh can use it for
     * the adapter and the chart colours.
     */
    private Context context;
    private Child child;

    /**
     * Window bounds: startDate is 00:00:00.000 on the window's first day and endDate is
     * 23:59:59.999 on its last day; calculateStartAndEndDate replaces both together.
     */
    private Date startDate;
    private Date endDate;
    private LineChart chart;

    /**
     * Each window is split into this many equal buckets, plotted at x = 1..7. getAxisLabels must
     * return chartDivision + 1 labels.
     */
    private final int chartDivision = 7;
    /**
     * 1 = week, 2 = month, 3 = year; the initial 0 takes the same default branch as the week in
     * calculateStartAndEndDate and getAxisLabels.
     */
    private int interval;

    /**
     * The child is kept in a field, and its name in the Fragment arguments, so a fragment the
     * system rebuilds finds the child again.
     */
    public static Fragment newInstance(Child child) {

        StatsFragment fragment = new StatsFragment();
        fragment.setArgs(child);
        return fragment;
    }

    private void setArgs(Child child) {
        this.child = child;
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A rebuilt fragment has no child in its field, so the child is looked up by the name
        // saved in the arguments.
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        initViews(view);
    }

    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.recyclerview);
        chart = view.findViewById(R.id.chart);
        chart.setScaleEnabled(false);
        chart.getDescription().setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given the current child and reports taps to this fragment through
        // onChildSelected.
        adapter = new ChildExpandableMiniAdapter(Database.getChilds(), child, context, this);

        recyclerView.setAdapter(adapter);

        dateRange = view.findViewById(R.id.date_range);
        totalHappyPoints = view.findViewById(R.id.happy_points);
        totalAngryPoints = view.findViewById(R.id.angry_points);
        view.findViewById(R.id.left).setOnClickListener(v -> prevInterval());

        view.findViewById(R.id.right).setOnClickListener(v -> nextInterval());

        week = view.findViewById(R.id.week);
        month = view.findViewById(R.id.month);
        year = view.findViewById(R.id.year);
        // Computes the opening window from today and draws it; it must run after the date_range,
        // point and chart views are found, since it writes to them.
        calculateStartAndEndDate(Calendar.getInstance());

        week.setOnClickListener(v -> toggleInterval(1));
        month.setOnClickListener(v -> toggleInterval(2));
        year.setOnClickListener(v -> toggleInterval(3));

    }

    private void nextInterval() {
        // Stepping one day (86,400,000 ms, which fits in an int) past endDate lands inside the
        // next window, and calculateStartAndEndDate widens that day to its full week, month or
        // year. With a month window ending on the 30th of April, for example, the step gives the
        // 1st of May, so the window becomes all of May.
        Calendar cal = Utils.getCalendarFromDate(endDate.getTime() + 1000 * 60 * 60 * 24);
        calculateStartAndEndDate(cal);
    }

    private void prevInterval() {

        // Likewise, one day before startDate lands in the previous window: from the 1st of May at
        // 00:00 the step gives the 30th of April, so the window becomes all of April.
        Calendar cal = Utils.getCalendarFromDate(startDate.getTime() - 1000 * 60 * 60 * 24);
        calculateStartAndEndDate(cal);
    }

    private void refresh() {

        XAxis xAxis = chart.getXAxis();
        YAxis leftAxis = chart.getAxisLeft();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(getAxisLabels()));
        xAxis.enableGridDashedLine(3f, 1f, 1f);
        leftAxis.enableGridDashedLine(3f, 1f, 1f);
        chart.getAxisRight().setEnabled(false);

        totalHappyPoints.setText("0");
        totalAngryPoints.setText("0");
        // Bucket width is the window length divided by seven, truncated to whole milliseconds. A
        // week window of 7 days less 1 ms gives buckets just under a day long, a 30-day month
        // about 4.29 days each, and a 365-day year about 52 days each.
        long timestampDiff = (endDate.getTime() - startDate.getTime()) / chartDivision;
        List<Entry> happyEntries = new ArrayList<>();
        List<Entry> angryEntries = new ArrayList<>();
        // Flat zero lines are the default, so the chart still draws both series when a total is
        // not positive.
        for (int id = 1; id <= chartDivision; id++) {
            happyEntries.add(new Entry(id, 0));
            angryEntries.add(new Entry(id, 0));
        }
        // The whole-window total decides whether the seven per-bucket queries run at all; when it
        // is zero, the zeros above are kept and the label stays "0".
        int happyPointsTotal = Database.getHappyPointsForInterval(child.getName(), startDate, endDate).intValue();
        if (happyPointsTotal > 0) {
            happyEntries.clear();
            totalHappyPoints.setText(String.format("+%s", happyPointsTotal));
            for (int id = 1; id <= chartDivision; id++) {
                Date start = new Date();
                Date end = new Date();
                // Bucket id spans from startDate + (id-1)*width to startDate + id*width, so bucket
                // 1 starts at startDate and neighbouring buckets share a boundary instant.
                start.setTime(startDate.getTime() + ((id - 1) * timestampDiff));
                end.setTime(startDate.getTime() + (id * timestampDiff));
                int happyPointsBetween = Database.getHappyPointsForInterval(child.getName(), start, end).intValue();
                happyEntries.add(new Entry(id, happyPointsBetween));
            }
        }
        int angryPointsTotal = Database.getAngryPointsForInterval(child.getName(), startDate, endDate).intValue();
        if (angryPointsTotal > 0) {
            angryEntries.clear();
            totalAngryPoints.setText(String.format("-%s", angryPointsTotal));
            for (int id = 1; id <= chartDivision; id++) {
                Date start = new Date();
                Date end = new Date();
                start.setTime(startDate.getTime() + ((id - 1) * timestampDiff));
                end.setTime(startDate.getTime() + (id * timestampDiff));
                int angryPointsBetween = Database.getAngryPointsForInterval(child.getName(), start, end).intValue();
                // Angry points are negated so that series plots below the x axis, mirroring the
                // happy series above it.
                angryEntries.add(new Entry(id, angryPointsBetween * -1));
            }
        }

        LineDataSet happySet = new LineDataSet(happyEntries, "");
        happySet.setColor(context.getColor(R.color.colorPrimaryDark));
        happySet.setLineWidth(2f);
        LineDataSet angrySet = new LineDataSet(angryEntries, "");
        angrySet.setColor(context.getColor(R.color.black));
        angrySet.setLineWidth(2f);
        // Both sets replace the chart data, and invalidate forces a redraw with the new axis
        // formatter.
        LineData lineData = new LineData(happySet, angrySet);
        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Labels are looked up by x value, so index 0 is an empty filler and indexes 1..7 name the
     * seven plotted buckets; every branch returns eight entries. Month labels mark day numbers in
     * steps of four and year labels name months across the year. Week labels start on the locale's
     * first day of the week, matching the week window built in calculateStartAndEndDate.
     */
    public ArrayList<String> getAxisLabels() {
        ArrayList<String> value = new ArrayList<>();
        if (interval == 2) {
            value.add("");
            value.add("4");
            value.add("8");
            value.add("12");
            value.add("16");
            value.add("20");
            value.add("24");
            value.add("28");
        } else if (interval == 3) {
            value.add("");
            value.add("Feb");
            value.add("Apr");
            value.add("Jun");
            value.add("Jul");
            value.add("Sep");
            value.add("Nov");
            value.add("Dec");
        } else {
            value.add("");
            // All seven Calendar day constants are covered, each rotating the same seven-day
            // sequence to begin at that day.
            switch (Calendar.getInstance().getFirstDayOfWeek()) {
                case Calendar.MONDAY:
                    value.add("Mon");
                    value.add("Tue");
                    value.add("Wed");
                    value.add("Thu");
                    value.add("Fri");
                    value.add("Sat");
                    value.add("Sun");
                    break;
                case Calendar.SUNDAY:
                    value.add("Sun");
                    value.add("Mon");
                    value.add("Tue");
                    value.add("Wed");
                    value.add("Thu");
                    value.add("Fri");
                    value.add("Sat");
                    break;
                case Calendar.THURSDAY:
                    value.add("Thu");
                    value.add("Fri");
                    value.add("Sat");
                    value.add("Sun");
                    value.add("Mon");
                    value.add("Tue");
                    value.add("Wed");
                    break;
                case Calendar.FRIDAY:
                    value.add("Fri");
                    value.add("Sat");
                    value.add("Sun");
                    value.add("Mon");
                    value.add("Tue");
                    value.add("Wed");
                    value.add("Thu");
                    break;
                case Calendar.SATURDAY:
                    value.add("Sat");
                    value.add("Sun");
                    value.add("Mon");
                    value.add("Tue");
                    value.add("Wed");
                    value.add("Thu");
                    value.add("Fri");
                    break;
                case Calendar.TUESDAY:
                    value.add("Tue");
                    value.add("Wed");
                    value.add("Thu");
                    value.add("Fri");
                    value.add("Sat");
                    value.add("Sun");
                    value.add("Mon");
                    break;
                case Calendar.WEDNESDAY:
                    value.add("Wed");
                    value.add("Thu");
                    value.add("Fri");
                    value.add("Sat");
                    value.add("Sun");
                    value.add("Mon");
                    value.add("Tue");
                    break;
            }

        }
        return value;
    }

    /**
     * Highlights the chosen option with the yellow_dialog background and clears the other two. It
     * then recomputes the window from the current date, so switching range also drops any paging
     * done with the arrows.
     */
    private void toggleInterval(int durationId) {
        this.interval = durationId;
        switch (durationId) {
            case 1:
                week.setBackgroundResource(R.drawable.yellow_dialog);
                month.setBackgroundResource(android.R.color.transparent);
                year.setBackgroundResource(android.R.color.transparent);
                break;
            case 2:
                month.setBackgroundResource(R.drawable.yellow_dialog);
                week.setBackgroundResource(android.R.color.transparent);
                year.setBackgroundResource(android.R.color.transparent);
                break;
            case 3:
                year.setBackgroundResource(R.drawable.yellow_dialog);
                month.setBackgroundResource(android.R.color.transparent);
                week.setBackgroundResource(android.R.color.transparent);
                break;
        }

        calculateStartAndEndDate(Calendar.getInstance());
    }

    /**
     * Builds the window that contains the given calendar's date. Interval 2 runs from day 1 to the
     * month's last day, and interval 3 from day 1 to the year's last day (365 or 366). Any other
     * value gives the locale week.
     */
    private void calculateStartAndEndDate(Calendar calendar) {
        int dateField = 0, lastDay = 0;
        int firstDay;
        switch (interval) {
            case 2:
                firstDay = 1;
                // Read from the passed calendar before any field changes, so February yields 28 or
                // 29 and April yields 30.
                lastDay = calendar.getActualMaximum(Calendar.DATE);
                dateField = Calendar.DATE;
                break;
            case 3:
                firstDay = 1;
                lastDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                dateField = Calendar.DAY_OF_YEAR;
                break;
            default:
                // The week's end is the day before its first day in Calendar's 1..7 numbering.
                // Sunday (1) gives Saturday (7); Monday (2) gives 8, which is past Saturday and
                // wraps to Sunday (1).
                firstDay = Calendar.getInstance().getFirstDayOfWeek();
                lastDay = firstDay + 6;
                if (lastDay > Calendar.SATURDAY) {
                    lastDay = firstDay - 1;
                }
                dateField = Calendar.DAY_OF_WEEK;

        }

        // Uses the device's default locale for the month abbreviation in the range text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
        // Time of day is cleared before the date field moves, so startDate is midnight at the
        // start of the first day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(dateField, firstDay);

        startDate = new Date(calendar.getTimeInMillis());
        String startText = sdf.format(calendar.getTime());
        // The same calendar is then pushed to the last millisecond of the last day, so endDate
        // includes that whole day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(dateField, lastDay);

        endDate = new Date(calendar.getTimeInMillis());
        String endText = sdf.format(calendar.getTime());

        dateRange.setText(String.format("%s - %s", startText, endText));
        // refresh reads startDate and endDate, so it runs only after both are stored.
        refresh();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onChildSelected(Child selectedChild) {
        // The window stays as it is; only the child whose points are queried changes.
        this.child = selectedChild;
        refresh();
    }
}
