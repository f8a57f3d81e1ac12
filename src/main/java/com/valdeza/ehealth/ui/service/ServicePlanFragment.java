/*
 * Creates or edits the service plan of one order. orderId and an optional "planInfo" come from the
 * arguments, and whether a plan was passed decides both the title and the planId that is sent.
 * Tapping the date row opens a year, month and day picker that rejects days before today. The
 * commit action requires both a date and content, then calls addPlan. The ServiePlanEvent from
 * this fragment's presenter either shows a success toast and calls onNavigationClick, or shows the
 * error.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ServicePlanPresenter;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class ServicePlanFragment extends BaseFragment implements View.OnClickListener {

    /**
     * null when adding a plan; when set, loadData fills the form from it and onCommitAction sends
     * its planId.
     */
    ServicePlanInfo servicePlan;

    long orderId;

    RelativeLayout dateLayout;

    TextView dateView;

    EditText contentEdit;

    @Override
    public BasePresenter createPresenter() {
        return createPlanPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getLong("orderId");
            servicePlan = bundle.getParcelable("planInfo");
        }
    }

    @Override
    public String getTitle() {
        if (servicePlan != null) {
            return getString(R.string.edit_plan);
        }
        return getString(R.string.plan_add);
    }

    public ServicePlanPresenter createPlanPresenter() {
        return new ServicePlanPresenter();
    }

    @Override
    public void initViews() {
        dateLayout = (RelativeLayout) rootView.findViewById(R.id.re_date);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        dateLayout.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Only an edited plan fills the form; for a new plan the date and content stay as the
        // layout defines them.
        if (servicePlan != null) {
            dateView.setText(servicePlan.getPlanTime());
            contentEdit.setText(servicePlan.planDesp);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the picker opens, and the picker starts at the date
        // currently shown in dateView.
        hideKeyboard();
        String date = dateView.getText().toString();
        showDatePicker(date);
    }

    public void showDatePicker(String dateStr) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // now is the current time formatted and re-parsed by DateUtil2, so any time detail
                // that formatDate drops is gone; a chosen date earlier than that gets a toast and
                // leaves dateView unchanged.
                Date now = DateUtil2.parseDate(DateUtil2.formatDate(new Date().getTime()));
                if (now.compareTo(date) > 0) {
                    ToastUtil.showText(getContext(), "不能选择小于当前的日期!");
                    return;
                }
                // The accepted date is stored as text in dateView, which onCommitAction later
                // sends as the plan date.
                dateView.setText(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build();
        // The picker's starting selection is parsed from dateView's text, so reopening it shows
        // the last accepted day.
        Date date = DateUtil2.parseDate(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    @Override
    public void onCommitAction() {
        String date = dateView.getText().toString();
        // Each empty field stops the commit with its own toast, and no request is sent.
        if (TextUtils.isEmpty(date)) {
            ToastUtil.showRes(getContext(), R.string.please_chose_date);
            return;
        }
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showRes(getContext(), R.string.please_input_service_plan_content);
            return;
        }
        // Loading stays visible until onEvent receives this presenter's ServiePlanEvent.
        showLoading();
        ((ServicePlanPresenter) presenter).addPlan(content, orderId, date,
                servicePlan == null ? 0 : servicePlan.planId);
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_plan_detail;
    }

    @Subscribe
    public void onEvent(ServiePlanEvent event) {
        // Events from other presenters are ignored, so this fragment only hides loading for its
        // own commit.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showRes(getContext(), R.string.op_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
