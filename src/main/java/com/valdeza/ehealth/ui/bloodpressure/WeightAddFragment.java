/*
 * Lets the user record one weight reading for a family member and submits it through
 * WeightPresenter.addWeight, using the familyId taken from the fragment arguments. The time row
 * starts at the current hour and minute. Tapping it opens an hour/minute picker that refuses times
 * later than now. Tapping the weight row opens a RulerDialog seeded from the shown value, and its
 * confirm callback writes the chosen value back. On a successful WeightAddEvent the fragment posts
 * WeightDataEvent(1002), which WeightDataFragment handles by reloading, and then calls
 * onNavigationClick.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.WeightAddEvent;
import com.valdeza.ehealth.event.WeightDataEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.WeightPresenter;
import com.valdeza.ehealth.ui.widget.dialog.RulerDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 体重添加页面
 */
public class WeightAddFragment extends BaseFragment implements View.OnClickListener, RulerDialog.OnRulerConfirmListener {
    TextView saveButton;

    LinearLayout timeLayout;
    TextView timeText;

    LinearLayout weightLayout;
    TextView weightText;

    /**
     * Family member the reading is saved for; Bundle.getLong returns 0 when the key is absent, so
     * it is also 0 without arguments.
     */
    long familyId;

    @Override
    public BasePresenter createPresenter() {
        return createWeightPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.person_input);
    }

    /**
     * createWeightPresenter
     *
     * @return pre
     */
    public WeightPresenter createWeightPresenter() {
        return new WeightPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weight_add;
    }

    @Override
    public void initViews() {
        timeLayout = (LinearLayout) rootView.findViewById(R.id.lin_time);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        weightLayout = (LinearLayout) rootView.findViewById(R.id.lin_weight);
        saveButton = (TextView) rootView.findViewById(R.id.tv_save);
        timeLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        // Seeds the time row with the current time, so both the picker and save start from "now"
        // until the user changes it.
        Date date = new Date();
        String time = DateUtil2.getTimeFormat().format(date);
        timeText.setText(time);
    }

    @Override
    public void onClick(View v) {
        if (v == timeLayout) {
            String time = timeText.getText().toString();
            showTimePicker(time);
        } else if (v == weightLayout) {
            // Fallback start of 50 × 1000 = 50000, used while the weight text is not a number,
            // such as before any value is picked.
            long startValue = 50 * 1000;
            String strValue = weightText.getText().toString();
            try {
                // The ruler works in thousandths, so "62.5" becomes 62500; the cast drops any
                // fraction left after scaling.
                startValue = (long) (Float.valueOf(strValue) * 1000);
            } catch (Exception e) {
            }
            // The confirmed value comes back through onRulerConfirm on this fragment.
            new RulerDialog(getContext(), startValue, 102, this).showAtBottom();
        } else if (v == saveButton) {
            String strWeight = weightText.getText().toString();
            float weight = 0;
            // Float.valueOf throws on empty or non-numeric text, so an unset weight shows
            // weight_empty_tip and nothing is submitted.
            try {
                weight = Float.valueOf(strWeight);
            } catch (Exception e) {
                ToastUtil.show(getContext(), R.string.weight_empty_tip);
                return;
            }

            // The date part always comes from today, and only the hour and minute come from the
            // time row; "08:30" becomes "08:30:00" appended after a space.
            String day = DateUtil2.formatDate(new Date().getTime());
            String time = timeText.getText().toString() + ":00";

            ((WeightPresenter) presenter).addWeight(familyId, day + " " + time, weight);
        }
    }


    /**
     * showTimePicker
     *
     * @param time 时间
     */
    public void showTimePicker(String time) {
        // Rebuilds today's date plus the picked hour and minute with zero seconds and compares its
        // millis against now; a later time only shows a toast and leaves the row unchanged.
        TimePickerView timePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                Date now = new Date();
                long current = now.getTime();
                String day = DateUtil2.formatDate(current);
                String time = DateUtil2.getTimeFormat().format(date);
                long selected = DateUtil2.parseDateTimeToCalendar(day + " " + time + ":00").getTimeInMillis();
                if (selected > current) {
                    ToastUtil.show(getContext(), "不能选择大于当前的时间!");
                } else {
                    timeText.setText(time);
                }
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2f)
                .build();
        // Opens the picker at the time currently shown, or at the current time if that text cannot
        // be parsed.
        Date date = null;
        try {
            date = DateUtil2.getTimeFormat().parse(time);
        } catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        timePicker.setDate(calendar);
        timePicker.show();
    }

    @Override
    public void onRulerConfirm(float value, int groupId) {
        // Stored with String.valueOf so that the save handler and the next ruler opening can parse
        // it back with Float.valueOf.
        weightText.setText(String.valueOf(value));

    }

    @Subscribe
    public void onEvent(WeightAddEvent event) {
        // Type 1000 is handled as success and 1001 as an error; other types are ignored.
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.add_success);
                // Makes WeightDataFragment reload its latest and previous readings before this
                // page is left.
                EventBus.getDefault().post(new WeightDataEvent(1002));
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
