// Stand-in for material-calendar-view (blackbox_vision): one cell of the month grid (month counted from 0, as in
// java.util.Calendar). Only the members this app calls.
package io.blackbox_vision.materialcalendarview.internal.data;

public class Day {
    private final int year;
    private final int month;
    private final int day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
