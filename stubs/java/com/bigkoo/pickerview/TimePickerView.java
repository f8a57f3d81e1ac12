// Stand-in for Android-PickerView 3.x: a date/time picker dialog with one wheel per shown field (year, month, day, hour,
// minute, second) that reports the chosen Date. Only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder extends PickerBuilder<Builder> {
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private boolean centerLabel = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Labels are always drawn beside their wheel here. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final Calendar date = Calendar.getInstance();
    private final WheelView[] wheels = new WheelView[6];

    private TimePickerView(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    /** The date the wheels show when the picker opens. */
    public void setDate(Calendar date) {
        if (date != null) {
            this.date.setTimeInMillis(date.getTimeInMillis());
        }
        applyDate();
    }

    @Override
    public void show() {
        super.show();
        applyDate();
    }

    @Override
    void addWheels(LinearLayout row) {
        for (int i = 0; i < 6; i++) {
            if (builder.type != null && i < builder.type.length && builder.type[i]) {
                wheels[i] = addWheel(row, values(i), builder.labels[i]);
            }
        }
        OnItemSelectedListener dayRange = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        if (wheels[0] != null) {
            wheels[0].setOnItemSelectedListener(dayRange);
        }
        if (wheels[1] != null) {
            wheels[1].setOnItemSelectedListener(dayRange);
        }
    }

    private List<String> values(int field) {
        List<String> values = new ArrayList<>();
        int from;
        int to;
        switch (field) {
            case 0: from = START_YEAR; to = END_YEAR; break;
            case 1: from = 1; to = 12; break;
            case 2: from = 1; to = date.getActualMaximum(Calendar.DAY_OF_MONTH); break;
            case 3: from = 0; to = 23; break;
            default: from = 0; to = 59; break;
        }
        for (int v = from; v <= to; v++) {
            values.add(field == 0 ? String.valueOf(v) : String.format("%02d", v));
        }
        return values;
    }

    /** Wheel index of a field's value in date. */
    private int indexOf(int field) {
        int value = date.get(FIELDS[field]);
        switch (field) {
            case 0: return value - START_YEAR;
            case 2: return value - 1;
            default: return value;
        }
    }

    private void applyDate() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                wheels[i].setCurrentItem(indexOf(i));
            }
        }
        updateDays();
    }

    private Calendar selected() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (wheels[0] != null) {
            c.set(Calendar.YEAR, START_YEAR + wheels[0].getCurrentItem());
        }
        if (wheels[1] != null) {
            c.set(Calendar.MONTH, wheels[1].getCurrentItem());
        }
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = wheels[2] != null ? wheels[2].getCurrentItem() + 1 : date.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
        for (int i = 3; i < 6; i++) {
            if (wheels[i] != null) {
                c.set(FIELDS[i], wheels[i].getCurrentItem());
            }
        }
        return c;
    }

    /** Keeps the day wheel to the length of the chosen month. */
    private void updateDays() {
        if (wheels[2] == null) {
            return;
        }
        Calendar c = selected();
        int day = wheels[2].getCurrentItem();
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.format("%02d", d));
        }
        wheels[2].setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(days));
        wheels[2].setCurrentItem(Math.min(day, days.size() - 1));
    }

    @Override
    void returnData() {
        if (builder.listener != null) {
            builder.listener.onTimeSelect(selected().getTime(), null);
        }
    }
}
