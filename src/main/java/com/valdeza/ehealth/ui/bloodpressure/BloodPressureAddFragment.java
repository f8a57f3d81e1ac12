/*
 * Screen for entering one blood pressure reading: systolic, diastolic, pulse and a time of day.
 * Each value is picked from a RulerDialog whose confirm callback writes the rounded number into
 * its TextView. The time is picked with a clock-only TimePickerView, and the picker rejects times
 * later than now. Saving checks the three fields, shows a loading state and hands the reading to
 * BloodPressurePresenter. The result comes back as a BloodPreAddEvent, which hides the loading
 * state and, on type 1000, posts BloodPreEvent(1002) so BloodPressureFragment reloads its data.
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
import com.valdeza.ehealth.event.BloodPreAddEvent;
import com.valdeza.ehealth.event.BloodPreEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.BloodPressurePresenter;
import com.valdeza.ehealth.ui.widget.dialog.RulerDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * description： 添加血压
 */

public class BloodPressureAddFragment extends BaseFragment implements  View.OnClickListener, RulerDialog.OnRulerConfirmListener {

    LinearLayout lineTime;
    //记录时间
    TextView timeView;
    //收缩压
    TextView preHighView;
    //舒张压
    TextView preLowView;

    TextView pulseView;

    TextView saveView;

    LinearLayout preHighLayout;

    LinearLayout preLowLayout;

    LinearLayout pulseLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Family member the reading belongs to, read from the "familyId" argument in onCreate; it
     * stays 0 when the fragment has no arguments, and is passed unchanged to addBloodPressure.
     */
    long familyId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            familyId = bundle.getLong("familyId");

        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.person_input);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_pressure_add;
    }


    public BloodPressurePresenter newPresenter() {
        return new BloodPressurePresenter();
    }


    @Override
    public void initViews() {

        lineTime = (LinearLayout) rootView.findViewById(R.id.lin_time);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        preHighView = (TextView) rootView.findViewById(R.id.tv_pre_high);
        preLowView = (TextView) rootView.findViewById(R.id.tv_pre_low);
        pulseView = (TextView) rootView.findViewById(R.id.tv_pre_pulse);
        saveView = (TextView) rootView.findViewById(R.id.tv_save);

        preHighLayout = (LinearLayout) rootView.findViewById(R.id.lin_pre_high);
        preLowLayout = (LinearLayout) rootView.findViewById(R.id.lin_pre_low);
        pulseLayout = (LinearLayout) rootView.findViewById(R.id.lin_pre_pulse);

        preHighLayout.setOnClickListener(this);
        preLowLayout.setOnClickListener(this);
        pulseLayout.setOnClickListener(this);

        lineTime.setOnClickListener(this);
        saveView.setOnClickListener(this);
        super.initViews();

    }

    @Override
    public void loadData() {
        // Prefills the time field with the current time in DateUtil2's time format, so saving
        // without opening the picker records the moment the page loaded.
        Date data = new Date();
        String timeText = DateUtil2.getTimeFormat().format(data);
        timeView.setText(timeText);
    }

    @Override
    public void onClick(View view) {
        if(view == lineTime) {
            showTimePicker(timeView.getText().toString());
        }else if(view == saveView) {
            // Each reading is checked for empty text before it is parsed, and the first empty one
            // stops the save with its own toast.
            String preHighText = preHighView.getText().toString();
            if(TextUtils.isEmpty(preHighText)) {
                ToastUtil.show(getContext(), R.string.perHigh_empty_tip);
                return;
            }

            int preHigh = Integer.valueOf(preHighText);

            String preLowText = preLowView.getText().toString();
            if(TextUtils.isEmpty(preLowText)) {
                ToastUtil.show(getContext(), R.string.perLow_empty_tip);
                return;
            }
            int preLow = Integer.valueOf(preLowText);

            // Only a diastolic value above the systolic one is rejected; equal values such as
            // 120/120 pass through to the presenter.
            if(preLow > preHigh) {
                ToastUtil.show(getContext(), R.string.pre_low_high_error_tip);
                return;
            }

            String pulseText= pulseView.getText().toString();
            if(TextUtils.isEmpty(pulseText)) {
                ToastUtil.show(getContext(), R.string.perPulse_empty_tip);
                return;
            }
            int pulse = Integer.valueOf(pulseText);

            // showLoading must come before the request, because hideLoading is only called from
            // onEvent when the BloodPreAddEvent arrives.
            showLoading();
            //日期拼装：当前日期 + 所选时间,秒默认为00
            String time = DateUtil2.formatDate(new Date().getTime()) + " " + timeView.getText().toString() + ":00";
            // presenter is created by createPresenter through newPresenter, which always returns a
            // BloodPressurePresenter, so this cast holds for this fragment.
            BloodPressurePresenter bloodPressurePresenter = (BloodPressurePresenter)presenter;
            bloodPressurePresenter.addBloodPressure(familyId, preHigh, preLow, pulse, time);

        } else {
            // Only the three value layouts, the time row and the save button have this listener,
            // so this branch serves the three ruler rows. preHighText is reused as the text of
            // whichever row was tapped, and type tells onRulerConfirm which field to fill.
            String preHighText = preHighView.getText().toString();
            long defaultValue = 80;
            int type = 200;
            if(view == preHighLayout) {
                defaultValue = 110;
            }else if(view == preLowLayout) {
                preHighText = preLowView.getText().toString();
                type = 201;
            } else if(view == pulseLayout) {
                preHighText = pulseView.getText().toString();
                type = 202;
            }

            // If the tapped field already holds a number, the ruler opens at it; otherwise the
            // fallback stays. For example, the diastolic row with "75" opens at 75, and with empty
            // text it opens at 80 with type 201.
            try {
                defaultValue = Integer.valueOf(preHighText);

            }catch (Exception e) {
                e.printStackTrace();
            }



            RulerDialog rulerDialog = new RulerDialog(getContext(), defaultValue, type, this);
            rulerDialog.showAtBottom();
        }
    }


    @Subscribe
    public void onEvent(BloodPreAddEvent event){
        // The loading state is hidden for every event type, including types this switch does not
        // handle.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // Type 1000 posts BloodPreEvent(1002), which BloodPressureFragment handles by
                // requesting its data again, then shows the add_success toast and calls
                // onNavigationClick.
                EventBus.getDefault().post(new BloodPreEvent(1002));
                ToastUtil.show(getContext(), R.string.add_success);
                onNavigationClick();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    public void showTimePicker(String timeStr) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only the hour and minute of the picked date are kept; they are joined to today's
                // date with seconds ":00" and compared with now, in the same way the save path
                // builds its timestamp.
                long nowMillis = new Date().getTime();
                String today = DateUtil2.formatDate(nowMillis);
                String timeStr = DateUtil2.getTimeFormat().format(date);
                long timeMillis = DateUtil2.parseDateTimeToCalendar(today + " " + timeStr + ":00").getTimeInMillis();

                //判断时间是否比当前时间大
                boolean bigger = timeMillis > nowMillis;
                // A time later than now shows a toast and returns, leaving the previous text in
                // timeView.
                if(bigger) {
                    ToastUtil.show(getContext(), "不能选择大于当前的时间!");
                    return;
                }

                timeView.setText(timeStr);
            }
        })
        .setType(new boolean[]{false, false, false, true, true, false})//只显示时、分
        .setLabel("","","", "时", "分", "")//设置空字符串以隐藏单位提示
        .isCenterLabel(false)
        .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
        .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
        .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
        .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
        .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
        .setLineSpacingMultiplier(2.0f)
        .build();

        Date date;
        // The picker opens at the time already shown; if that text does not parse in DateUtil2's
        // time format, it opens at the current time.
        try {
            date = DateUtil2.getTimeFormat().parse(timeStr);
        }catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }

        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        pvTime.setDate(instance);
        pvTime.show();
    }

    @Override
    public void onRulerConfirm(float value, int type) {
        // The float from the ruler is rounded to a whole number, so 119.6 is shown as "120"; that
        // whole-number text is what the save path parses with Integer.valueOf. Any type other than
        // 200, 201 or 202 is ignored.
        if(type == 200) {//设置了收缩压
            preHighView.setText(String.valueOf(Math.round(value)));
        } else if(type == 201) {
            preLowView.setText(String.valueOf(Math.round(value)));
        } else if(type == 202) {
            pulseView.setText(String.valueOf(Math.round(value)));
        }
    }


}
