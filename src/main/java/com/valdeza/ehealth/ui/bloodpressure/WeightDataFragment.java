/*
 * Shows a family member's latest weight reading with its time, BMI, fat rate and change from the
 * previous reading. loadData draws the empty state first and then asks WeightPresenter.loadWeights
 * for data. The result arrives as a WeightDataEvent, which fills latestWeight and previousWeight
 * and triggers a redraw. A 1002 event, posted by WeightAddFragment after a save, starts a fresh
 * load. The add button and the add text go through a profile check before they open
 * WeightAddFragment. The history row opens WeightHistoryFragment, and both pages receive this
 * fragment's own arguments.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.WeightDataEvent;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.doctor.UserInfoFragment2;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.WeightPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

/**
 * 体重主页面
 */
public class WeightDataFragment extends BaseFragment implements View.OnClickListener {

    LinearLayout weightLayout;
    TextView weightText;
    TextView remarkText;
    TextView tipText;
    TextView addText;
    TextView bmiText;
    TextView fatRateText;
    LinearLayout historyLayout;
    TextView timeText;
    ImageButton addButton;

    /**
     * Null means no reading yet, which makes refreshViews show the empty state; previousWeight is
     * only used for the change remark.
     */
    Weight latestWeight;
    Weight previousWeight;

    long familyId;
    /**
     * Defaults to true when the argument is missing; when false, the add actions do nothing.
     */
    boolean editable = true;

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
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.weight);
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
        return R.layout.fragment_weight_data;
    }

    @Override
    public void onCommitAction() {
        // Read-only mode: the add button and the add text stay clickable but open nothing.
        if(!editable){
            return;
        }
        //资料不完整时，弹出要填信息的弹窗
        UserInfo userInfo = ISATApplication.getUserInfo();
        // With no cached user info, nothing opens at all.
        if (userInfo != null) {
            // Gender counts as set only for 0 or 1, height only when positive, and birth only when
            // non-empty; all three are needed before adding.
            boolean genderFlag = userInfo.gender == 0 || userInfo.gender == 1;
            boolean heightFlag = userInfo.height > 0;
            boolean birthFlag = !TextUtils.isEmpty(userInfo.birth);
            if (genderFlag && heightFlag && birthFlag) {
                // Forwards this fragment's arguments so familyId reaches WeightAddFragment.
                ActivityLauncher.startCommonPageWithBundle(getContext(), WeightAddFragment.class.getName(), getArguments());
            } else {
                final CustomDialog dialog = new CustomDialog(getContext());
                dialog.show();
                dialog.setTexts(getString(R.string.weight_not_suit_tip), null);
                // "Ignore" only closes the dialog; "go edit" closes it and opens the profile page.
                dialog.setLeftButton(
                        getString(R.string.ignore),
                        ContextCompat.getColor(getContext(), R.color.black),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.setRightButton(
                        getString(R.string.go_edit),
                        ContextCompat.getColor(getContext(), R.color.colorPrimary),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityLauncher.startCommonPage(getContext(), UserInfoFragment2.class.getName());
                            }
                        }
                );
            }
        }
    }

    @Override
    public void initViews() {
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        weightLayout = (LinearLayout) rootView.findViewById(R.id.lin_weight);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        addText = (TextView) rootView.findViewById(R.id.tv_add);
        bmiText = (TextView) rootView.findViewById(R.id.tv_bmi);
        fatRateText = (TextView) rootView.findViewById(R.id.tv_fat_rate);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.lin_history);
        addButton = (ImageButton) rootView.findViewById(R.id.btn_add);
        addText.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Draws the empty state from the null fields before the fetch result arrives.
        refreshViews();
        fetchWeightData();
    }

    /**
     * 刷新视图
     */
    public void refreshViews() {
        if (latestWeight == null) {
            weightLayout.setVisibility(View.GONE);
            remarkText.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            addText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the time row's space in the layout.
            timeText.setVisibility(View.INVISIBLE);
            bmiText.setText("-");
            fatRateText.setText("-");
        } else {
            weightLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            // timeTest is parsed as a date-time string and reformatted with DateUtil2.formatTime
            // for display.
            long time = DateUtil2.parseDateTimeToCalendar(latestWeight.timeTest).getTimeInMillis();
            String strTime = DateUtil2.formatTime(time);
            timeText.setText(strTime);
            float weight = latestWeight.weight;
            weightText.setText(String.valueOf(weight));
            // A zero BMI or fat rate is treated as not recorded and shown as "-".
            bmiText.setText(latestWeight.bmi == 0 ? "-" : String.valueOf(latestWeight.bmi));
            fatRateText.setText(latestWeight.fatRate == 0 ? "-" : latestWeight.fatRate + "%");
            if (previousWeight != null) {
                remarkText.setVisibility(View.VISIBLE);
                // For example, 70.0 after 68.5 gives a delta of 1.5, shown as "1.5" in the
                // increase message; the sign picks the message and Math.abs gives the number.
                float delta = weight - previousWeight.weight;
                DecimalFormat formatter = new DecimalFormat("0.0");
                String value = formatter.format(Math.abs(delta));
                if (delta > 0) {
                    remarkText.setText("您比上次增加了" + value + "kg哦!");
                } else if (delta < 0) {
                    remarkText.setText("您比上次减少了" + value + "kg哦!");
                } else {
                    // Reached only when the two float weights are exactly equal.
                    remarkText.setText("您的体重和上次相同哦!");
                }
            }
        }
    }

    private void fetchWeightData() {
        ((WeightPresenter) presenter).loadWeights(familyId);
    }

    @Override
    public void onClick(View v) {
        // The empty-state text and the add button share the same profile check.
        if (v == addText || v == addButton) {
            onCommitAction();
        } else if (v == historyLayout) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), WeightHistoryFragment.class.getName(), getArguments());
        }
    }

    /** 体重数据回调 */
    @Subscribe
    public void onEvent(WeightDataEvent event) {
        switch (event.eventType) {
            case 1000:
                // Either record may be null; refreshViews handles a null latestWeight and skips
                // the remark for a null previousWeight.
                latestWeight = event.weightObj;
                previousWeight = event.lastWeightObj;
                refreshViews();
                break;
            case 1001:
                showError(event);
                break;
            // Posted by WeightAddFragment after a save, so the latest reading is reloaded.
            case 1002:
                fetchWeightData();
                break;
        }
    }
}
