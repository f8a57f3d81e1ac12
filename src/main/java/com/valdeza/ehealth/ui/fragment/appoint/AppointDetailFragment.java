/*
 * Shows the details of one appointment order passed in the fragment's arguments. The views are
 * found in initViews and filled in loadData, with time and status text built through
 * AppointmentStatusHelper. It has no presenter and loads nothing remotely.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.AppointmentStatusHelper;

/**
 * @Description 预约详情
 */
public class AppointDetailFragment extends BaseFragment {

    /**
     * Read from the "item" argument, where the list and schedule screens put the clicked order.
     */
    AppointOrderItem order;
    TextView tvHospitalName, tvOrderNumber, tvDocName, tvDeptName, tvTime,
            tvPatientName, tvPhone, tvOrderTime, tvStatusName, tvMoney;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null)
            order = b.getParcelable("item");
    }

    @Override
    public void initViews() {
        tvHospitalName = (TextView) rootView.findViewById(R.id.tv_hospital_name);
        tvOrderNumber = (TextView) rootView.findViewById(R.id.tv_order_number);
        tvDocName = (TextView) rootView.findViewById(R.id.tv_doc_name);
        tvDeptName = (TextView) rootView.findViewById(R.id.tv_dept_name);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        tvPatientName = (TextView) rootView.findViewById(R.id.tv_patient_name);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        tvOrderTime = (TextView) rootView.findViewById(R.id.tv_order_time);
        tvStatusName = (TextView) rootView.findViewById(R.id.tv_status_name);
        tvMoney = (TextView) rootView.findViewById(R.id.tv_money);
        // super.initViews comes last because it calls loadData, which writes into these views.
        super.initViews();
    }

    @Override
    public void loadData() {
        tvHospitalName.setText(order.hospital);
        // orderid is numeric, so it is turned into a string before being set as text.
        tvOrderNumber.setText(String.valueOf(order.orderid));
        tvDocName.setText(order.docName);
        tvDeptName.setText(order.getDeptName());
        tvTime.setText(AppointmentStatusHelper.formatSubscribeTime(order));
        tvPatientName.setText(order.subscribeName);
        tvPhone.setText(order.phone);
        tvOrderTime.setText(order.createTime);
        tvStatusName.setText(AppointmentStatusHelper.getStatusTextRes(order.status));
        // The price gets the yuan suffix; for example, a price of 30 shows "30元".
        tvMoney.setText(order.price+"元");
    }

    @Override
    public String getTitle() {
        return "预约详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appoint_detail;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
