// Stand-in for material-calendar-view (blackbox_vision): a month grid with previous/next arrows. Each of the 42 day
// cells is a ViewGroup tagged with the "day_of_month_container" string plus its 1-based index; tapping a cell (through
// onClick) reports its date. Only the members this app calls.
package io.blackbox_vision.materialcalendarview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.blackbox_vision.materialcalendarview.internal.data.Day;
import io.blackbox_vision.materialcalendarview.internal.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds its header and its 6×7 day grid in code. The month title is plain year-month numbers, and
 * no row of weekday names is drawn. No styling attributes are read, so this stub does not look
 * like the library's styled calendar, which shows weekday labels and month names.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnDateClickListener {
        void onDateClick(Date date);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(Date monthDate);
    }

    private static final int SELECTED_COLOR = 0xFF057DFF;

    private Calendar calendar = Calendar.getInstance();
    private int monthOffset;
    private OnDateClickListener onDateClickListener;
    private OnMonthChangeListener onMonthChangeListener;
    private final TextView title;
    private final ViewGroup[] cells = new ViewGroup[42];
    private List<Day> days;
    private Day selected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = text("<");
        TextView next = text(">");
        title = text("");
        header.addView(prev);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        String prefix = containerTagPrefix(context);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                int index = r * 7 + i;
                FrameLayout cell = new FrameLayout(context);
                cell.setTag(prefix + (index + 1));
                cell.addView(text(""));
                cell.setOnClickListener(this);
                cells[index] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row);
        }
        render();
    }

    /** The app's "day_of_month_container" string when it defines one. */
    private static String containerTagPrefix(Context context) {
        int id = context.getResources().getIdentifier("day_of_month_container", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "dayOfMonthContainer";
    }

    private TextView text(String s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public CalendarView setFirstDayOfWeek(int firstDayOfWeek) {
        CalendarUtils.setFirstDayOfWeek(firstDayOfWeek);
        render();
        return this;
    }

    public CalendarView setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
        return this;
    }

    public CalendarView setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
        return this;
    }

    /** Shows the month of calendar. */
    public void update(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        monthOffset = 0;
        render();
    }

    private void changeMonth(int step) {
        monthOffset += step;
        render();
        if (onMonthChangeListener != null) {
            Calendar c = (Calendar) calendar.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, monthOffset);
            onMonthChangeListener.onMonthChange(c.getTime());
        }
    }

    /** Fills the cells for the shown month; every cell reports taps again. */
    private void render() {
        Calendar month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, monthOffset);
        title.setText(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1));
        days = CalendarUtils.obtainDays(calendar, monthOffset);
        for (int i = 0; i < 42; i++) {
            ((TextView) cells[i].getChildAt(0)).setText(String.valueOf(days.get(i).getDay()));
            cells[i].setOnClickListener(this);
        }
        paint(month.get(Calendar.MONTH));
    }

    private void paint(int shownMonth) {
        for (int i = 0; i < 42; i++) {
            Day day = days.get(i);
            TextView tv = (TextView) cells[i].getChildAt(0);
            boolean inMonth = day.getMonth() == shownMonth;
            boolean isSelected = selected != null && selected.getYear() == day.getYear()
                    && selected.getMonth() == day.getMonth() && selected.getDay() == day.getDay();
            tv.setTextColor(isSelected ? Color.WHITE : inMonth ? Color.BLACK : Color.LTGRAY);
            cells[i].setBackgroundColor(isSelected ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    /** A tap on a day cell: selects that day and reports its date. */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < 42; i++) {
            if (cells[i] == v) {
                Day day = days.get(i);
                selected = day;
                paint(days.get(15).getMonth());
                if (onDateClickListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(day.getYear(), day.getMonth(), day.getDay());
                    onDateClickListener.onDateClick(c.getTime());
                }
                return;
            }
        }
    }
}
