/*
 * Builds the form for adding or back-filling one blood sugar reading: a meal-slot selector, a
 * value taken from a movable pie chart, and date and time fields with pickers. onCreate fixes the
 * starting slot, date and time from the arguments, initViews wires the views and applies the
 * starting slot through viewClick, and loadData then fills in the date and time texts. Saving
 * passes the values to BloodSugarPresenter, whose answer comes back as a BloodSugarAddEvent. In
 * repair mode the slot and date are fixed by the caller, so only the time and value can change.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BloodSugarAddEvent;
import com.valdeza.ehealth.event.BloodSugarDataEvent;
import com.valdeza.ehealth.event.BloodSugarListEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BloodSugarPresenter;
import com.valdeza.ehealth.ui.widget.chart.BloodSugarPieChart;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodSugarAddFragment extends BaseFragment implements View.OnClickListener {

    BloodSugarPieChart pieChart;
    TextView sectionTip;
    LinearLayout typeContainer;
    LinearLayout dateContainer;
    TextView dateText;
    LinearLayout timeContainer;
    TextView timeText;
    TextView saveText;

    /**
     * Meal-slot code. It is first set in onCreate, then set again by viewClick from the tag of the
     * selected child, and that value is the one saved.
     */
    long type;
    /**
     * An empty date means the date is not fixed: the date picker stays enabled and loadData fills
     * in today.
     */
    String date;
    String time;

    long familyId;
    /**
     * Set from the "repair" argument. When true, the slot and date come from the caller and the
     * slot buttons get no click listeners.
     */
    boolean repair = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            repair = args.getBoolean("repair");
            if (repair) {
                date = args.getString("date");
                String typeString = args.getString("type");

                try {
                    // If the string cannot be parsed, type keeps its earlier value, which is 0 on
                    // a new instance.
                    type = Long.valueOf(typeString);
                } catch (Exception e) {
                }
                // For a back-filled entry, the time text comes from the slot's meal-time text
                // rather than from the clock.
                time = HealthUtil.getMealTimeText(type);
            } else {
                Date now = new Date();
                time = DateUtil2.getTimeFormat().format(now);
                // For a new entry, the slot is derived from the current time and the time text is
                // the current time.
                type = HealthUtil.getMealTimeSlot(now.getTime());
            }
            familyId = args.getLong("familyId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.person_input);
    }

    @Override
    public BloodSugarPresenter createPresenter() {
        return new BloodSugarPresenter();
    }

    @Override
    public void initViews() {
        pieChart = (BloodSugarPieChart) rootView.findViewById(R.id.pieChart);
        pieChart.setCanMove(true);
        sectionTip = (TextView) rootView.findViewById(R.id.tv_section);
        typeContainer = (LinearLayout) rootView.findViewById(R.id.lin_type);
        int childCount = typeContainer.getChildCount();
        int selectedIndex = 0;
        // Each child must carry a String tag holding a slot code. If no tag matches type, index 0
        // stays selected.
        for (int i = 0; i < childCount; ++i) {
            View child = typeContainer.getChildAt(i);
            if (((String) child.getTag()).equals(String.valueOf(type))) {
                selectedIndex = i;
            }
            if (!repair) {
                child.setOnClickListener(typeClickListener);
            }
        }
        // Runs once even in repair mode, so the matching button is marked, the tip is set and the
        // chart gets the type.
        viewClick(typeContainer.getChildAt(selectedIndex));

        dateContainer = (LinearLayout) rootView.findViewById(R.id.lin_date);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        timeContainer = (LinearLayout) rootView.findViewById(R.id.lin_time);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        saveText = (TextView) rootView.findViewById(R.id.tv_save);
        if (TextUtils.isEmpty(date)) {
            dateContainer.setOnClickListener(this);
        }
        timeContainer.setOnClickListener(this);
        saveText.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (TextUtils.isEmpty(date)) {
            date = DateUtil2.formatDate(new Date().getTime());
        }
        dateText.setText(date);
        timeText.setText(time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_sugar_add;
    }

    /**
     * Parses the tagged slot code into type, marks only the given view as selected, and picks the
     * tip text. The code 1025102 gets normal_section_empty and every other code gets
     * normal_section. Finally it passes the type to the chart.
     */
    public void viewClick(View view) {
        type = Long.valueOf((String) view.getTag());
        int childCount = typeContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = typeContainer.getChildAt(i);
            child.setSelected(view == child);
        }

        if (type == 1025102) {
            sectionTip.setText(R.string.normal_section_empty);
        } else {
            sectionTip.setText(R.string.normal_section);
        }
        pieChart.setType(type);
    }


    View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewClick(v);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_date:
                showDatePicker(dateText.getText().toString());
                break;
            case R.id.lin_time:
                showTimePicker(timeText.getText().toString());
                break;
            case R.id.tv_save:
                float value = pieChart.getValue();
                // A value of zero counts as nothing entered, so only a toast is shown.
                if (value == 0) {
                    ToastUtil.show(getContext(), R.string.sugar_empty_tip);
                } else {
                    // This local string, not the time field, holds the full date-time: the date
                    // text, a space, the time text and ":00".
                    String time = dateText.getText().toString() + " " + timeText.getText().toString() + ":00";
                    ((BloodSugarPresenter) presenter).addBloodSugar(familyId, type, value, dateText.getText().toString(), time);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(BloodSugarAddEvent event) {
        switch (event.eventType) {
            case 1000:
                // The code-1000 case is the one that reports success. The two 1002 events make
                // BloodSugarFragment and BloodSugarHistoryFragment request their data again, and
                // then onNavigationClick runs.
                EventBus.getDefault().post(new BloodSugarDataEvent(1002));
                EventBus.getDefault().post(new BloodSugarListEvent(1002));
                ToastUtil.show(getContext(), R.string.add_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public void showTimePicker(String timeStr) {

        TimePickerView pvCustomTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                long now = new Date().getTime();
                String t = DateUtil2.getTimeFormat().format(date);
                // The picked time is joined to the current date text and compared with now, so a
                // time later than now is rejected only when the shown date is today or later.
                Calendar calendar = DateUtil2.parseDateTimeToCalendar(dateText.getText().toString() + " " + t + ":00");
                if (calendar.getTimeInMillis() > now) {
                    ToastUtil.show(getContext(), "不能选择大于当前的时间!");
                    return;
                }
                timeText.setText(t);
            }

        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "时", "分", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line)).setLineSpacingMultiplier(2.0F).build();
        Date date;
        // If the current time text cannot be parsed, the picker opens at the current time.
        try {
            date = DateUtil2.getTimeFormat().parse(timeStr);
        } catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvCustomTime.setDate(calendar);
        pvCustomTime.show();
    }


    public void showDatePicker(String dateStr) {
        TimePickerView timePickerView = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formatting and re-parsing drops the time of day. Today therefore compares as not
                // later than itself and passes this check, while any later day is rejected.
                Date now = DateUtil2.parseDate(DateUtil2.formatDate(new Date().getTime()));
                if (now.compareTo(date) < 0) {
                    ToastUtil.show(getContext(), "不能选择大于当前的日期!");
                    return;
                }
                // Even a day that passes the first check is rejected if the existing time text on
                // that day would be after now. For example, if yesterday and 23:00 were accepted
                // earlier, switching to today at 10:00 fails here.
                String dateStr = DateUtil2.formatDate(date.getTime());
                Calendar time2 = DateUtil2.parseDateTimeToCalendar(dateStr + " " + timeText.getText().toString() + ":00");
                if (time2.getTimeInMillis() > new Date().getTime()) {
                    ToastUtil.show(getContext(), "不能选择大于当前的时间!");
                    return;
                }
                dateText.setText(dateStr);
            }

        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line)).setLineSpacingMultiplier(2.0F).build();
        // The picker opens at the date currently shown in the date text.
        Date today = DateUtil2.parseDate(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        timePickerView.setDate(calendar);
        timePickerView.show();
    }
}
