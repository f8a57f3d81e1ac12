// Stand-in for material-calendar-view (blackbox_vision): the 42 days (six weeks) of the grid of a month.
// Only the members this app calls.
package io.blackbox_vision.materialcalendarview.internal.utils;

import io.blackbox_vision.materialcalendarview.internal.data.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CalendarUtils {
    /** First column of the grid; CalendarView.setFirstDayOfWeek keeps it equal to the view's. */
    private static int firstDayOfWeek = Calendar.SUNDAY;

    private CalendarUtils() {
    }

    public static void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
    }

    public static int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    /** The grid days of the month monthOffset months after calendar's month. */
    public static List<Day> obtainDays(Calendar calendar, int monthOffset) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        int lead = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        c.add(Calendar.DAY_OF_MONTH, -lead);
        List<Day> days = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            days.add(new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
