/*
 * Lets the user pick a follow-up interval with three wheels: a time prefix, a number and a unit,
 * all filled from string and int array resources. Choosing a unit swaps the number wheel's list
 * for the one paired with that unit and keeps that list in currentValues. On submit the three
 * choices are combined into a display string and a signed day count, which are passed to the
 * listener. Cancel closes the dialog without calling the listener.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 选择随访时间的dialog
 */

public class DurationPickerDialog extends Dialog implements View.OnClickListener {

    List<String> dayValues;
    List<String> weekValues;
    List<String> monthValues;
    List<String> yearValues;
    List<String> timeValues;
    /**
     * Number list currently on the value wheel. The unit listener replaces it and submit reads it,
     * so both work on the list the wheel shows.
     */
    List<String> currentValues;

    /**
     * Units built from the unitValue and unitNumberValue arrays, paired by index.
     */
    List<Unit> units = new ArrayList<>();

    /**
     * Number lists in day, week, month, year order; a unit's wheel index selects the list at the
     * same index.
     */
    List<List<String>> valueLists = new ArrayList<>();

    private WheelView timeWheel;
    private WheelView valueWheel;
    private WheelView unitWheel;

    Button submitButton, cancelButton;

    OnDurationSelectListener listener;

    public DurationPickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public DurationPickerDialog(@NonNull Context context, OnDurationSelectListener listener) {
        this(context, R.style.dialog_fullscreen);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickerview_options);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindViews();

        loadOptions();
    }

    private void loadOptions() {
        // Clearing first keeps both lists from growing if the options are loaded again.
        units.clear();
        valueLists.clear();

        Resources res = getContext().getResources();
        dayValues = Arrays.asList(res.getStringArray(R.array.dayValue));
        weekValues = Arrays.asList(res.getStringArray(R.array.weekValue));
        monthValues = Arrays.asList(res.getStringArray(R.array.monthValue));
        yearValues = Arrays.asList(res.getStringArray(R.array.yearValue));

        valueLists.add(dayValues);
        valueLists.add(weekValues);
        valueLists.add(monthValues);
        valueLists.add(yearValues);

        timeValues = Arrays.asList(res.getStringArray(R.array.timeValue));

        String[] unitStringArray = res.getStringArray(R.array.unitValue);
        int[] unitNumbers = res.getIntArray(R.array.unitNumberValue);
        Unit unit;
        // unitNumbers is read at the same index as the label, so entry i of each array describes
        // the same unit.
        for (int i=0; i<unitStringArray.length; i++) {
            unit = new Unit(unitStringArray[i], unitNumbers[i]);
            units.add(unit);
        }

        // The wheel starts with the day list, the first entry of valueLists.
        currentValues = valueLists.get(0);
        timeWheel.setAdapter(new ArrayWheelAdapter<>(timeValues, 4));
        timeWheel.setCurrentItem(0);
        valueWheel.setAdapter(new ArrayWheelAdapter<>(currentValues));
        // The time wheel was just set to 0, so this also puts the value wheel on its first entry.
        valueWheel.setCurrentItem(timeWheel.getCurrentItem());
        unitWheel.setAdapter(new ArrayWheelAdapter<>(units));
        unitWheel.setCurrentItem(unitWheel.getCurrentItem());

        timeWheel.setIsOptions(true);
        valueWheel.setIsOptions(true);
        unitWheel.setIsOptions(true);

        timeWheel.setCyclic(false);
        valueWheel.setCyclic(false);
        unitWheel.setCyclic(false);
    }

    private void bindViews() {
        timeWheel = (WheelView) findViewById(R.id.options1);
        valueWheel = (WheelView) findViewById(R.id.options2);
        unitWheel = (WheelView) findViewById(R.id.options3);

        unitWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The shown value is read from the old list before switching, so it can be
                // compared with the new list.
                int selectItem = valueWheel.getCurrentItem();
                String selected = currentValues.get(selectItem);
                currentValues = valueLists.get(index);
                valueWheel.setAdapter(new ArrayWheelAdapter<>(currentValues));
                // The wheel goes back to its first entry only when the old value is missing from
                // the new list; otherwise its position is not changed here.
                if (!currentValues.contains(selected))
                    valueWheel.setCurrentItem(0);
            }
        });

        submitButton = (Button) findViewById(R.id.btnSubmit);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                break;
            case R.id.btnSubmit:
                int timeId = timeWheel.getCurrentItem();
                // The first time entry makes the count negative; any later entry makes it
                // positive.
                int timePrefix = timeId > 0 ? 1 : -1;
                int valueId = valueWheel.getCurrentItem();
                // Wheel entries are parsed as integers, so each number list entry has to be a
                // decimal integer string.
                int value = Integer.valueOf(currentValues.get(valueId));
                int unitId = unitWheel.getCurrentItem();
                Unit unit = units.get(unitId);

                // For example, time index 1, value "3" and a unit whose days is 7 give 1 * 3 * 7 =
                // 21; with time index 0 the result is -21.
                int days = timePrefix * value * unit.days;
                LogUtil.e("选择的天数为:" + days);
                // The display text joins the time entry, the number and the unit's toString with
                // no separators.
                String duration = timeValues.get(timeId) + value + unit.toString();
                if (listener != null)
                    listener.onDurationSelected(duration, days);
                break;
            default:
                // Views other than the two buttons return early, so the dialog stays open.
                return;
        }
        dismiss();
    }

    /**
     * 选择时间段的回调接口
     */
    public interface OnDurationSelectListener {
        public void onDurationSelected(String duration, int days);
    }
}
