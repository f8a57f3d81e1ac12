// Stand-in for the haibin CalendarView library: a month grid (or, when its CalendarLayout is shrunk, the week of the
// selected day) that selects a day on tap, moves by month or week, and marks scheme dates. Only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFF057DFF;

    private final Calendar today = Calendar.of(java.util.Calendar.getInstance());
    private Calendar selected = today;
    private final Set<Calendar> schemes = new HashSet<>();
    private OnDateSelectedListener listener;
    private boolean weekMode;
    private final LinearLayout grid;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        for (String w : WEEK) {
            header.addView(cell(w, Color.GRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        render();
    }

    private TextView cell(String text, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Marks these days. */
    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            schemes.addAll(dates);
        }
        render();
    }

    public void clearSchemeDate() {
        schemes.clear();
        render();
    }

    /** Shows today and selects it. */
    public void scrollToCurrent(boolean smoothScroll) {
        // Ignores smoothScroll and redraws at once; the library animates the move when it is true.
        select(today, false);
    }

    /** Shows the previous month (the previous week when shrunk). */
    public void scrollToPre() {
        move(-1);
    }

    /** Shows the next month (the next week when shrunk). */
    public void scrollToNext() {
        move(1);
    }

    /**
     * Rebuilds the grid at once with no year range limit, whereas the library pages months and
     * weeks in view pagers that also follow swipes and stops at its configured year range.
     */
    private void move(int step) {
        java.util.Calendar c = selected.toJavaCalendar();
        if (weekMode) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, step);
            Calendar first = Calendar.of(c);
            if (first.getYear() == today.getYear() && first.getMonth() == today.getMonth()) {
                c = today.toJavaCalendar();
            }
        }
        select(Calendar.of(c), false);
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        render();
    }

    boolean isWeekMode() {
        return weekMode;
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        render();
        if (listener != null) {
            listener.onDateSelected(day, isClick);
        }
    }

    private void render() {
        grid.removeAllViews();
        java.util.Calendar c = selected.toJavaCalendar();
        int rows;
        if (weekMode) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
            rows = 1;
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            rows = (lead + days + 6) / 7;
            c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        }
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final Calendar day = Calendar.of(c);
                boolean inMonth = weekMode || day.getMonth() == selected.getMonth();
                String text = String.valueOf(day.getDay()) + (schemes.contains(day) ? "\n•" : "\n ");
                int color = !inMonth ? Color.LTGRAY : day.equals(today) ? SELECTED_COLOR : Color.BLACK;
                TextView tv = cell(text, color);
                if (day.equals(selected)) {
                    tv.setBackgroundColor(SELECTED_COLOR);
                    tv.setTextColor(Color.WHITE);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(day, true);
                    }
                });
                row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row);
        }
    }
}
