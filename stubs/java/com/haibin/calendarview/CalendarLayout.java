// Stand-in for the haibin CalendarView library: a vertical layout holding a CalendarView above content; expanded shows
// the whole month, shrunk only the selected week. Only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView calendarView() {
        return find(this);
    }

    private static CalendarView find(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                CalendarView found = find((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean expand() {
        CalendarView view = calendarView();
        if (view == null || !view.isWeekMode()) {
            return false;
        }
        // Switches at once; the library animates the content and also expands or shrinks on a
        // vertical drag, which this stub does not handle.
        view.setWeekMode(false);
        return true;
    }

    public boolean shrink() {
        CalendarView view = calendarView();
        if (view == null || view.isWeekMode()) {
            return false;
        }
        view.setWeekMode(true);
        return true;
    }

    public boolean isExpand() {
        CalendarView view = calendarView();
        return view == null || !view.isWeekMode();
    }
}
