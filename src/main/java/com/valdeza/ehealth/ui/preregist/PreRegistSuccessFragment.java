/*
 * Shown after a pre-registration succeeds. It offers two next steps: sending a gift to the doctor,
 * or opening the new record's detail page. loadData takes the "doctorDetail" parcelable and
 * "perId" from the arguments, so both must be supplied, and the click handler needs both.
 * initViews finds the two buttons and routes them to onClick.
 */
package com.valdeza.ehealth.ui.preregist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.mindgift.GiftSendFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

/**
 * 预约挂号成功页面
 * 继续发礼物
 */
public class PreRegistSuccessFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {
    TextView sendGiftText;
    TextView goDetailText;

    DoctorDetail doctorDetail;
    long perId;

    @Override
    public void loadData() {
        super.loadData();
        // The arguments are read in loadData rather than onCreate, and getArguments() must not be
        // null here.
        doctorDetail = getArguments().getParcelable("doctorDetail");
        perId = getArguments().getLong("perId");
    }

    @Override
    public void initViews() {
        super.initViews();
        sendGiftText = rootView.findViewById(R.id.tv_send_gift);
        goDetailText = rootView.findViewById(R.id.tv_go_detail);

        sendGiftText.setOnClickListener(this);
        goDetailText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_gift:
                Bundle bundle = new Bundle();
                // The gift page receives the doctor's userId under the key "drId".
                bundle.putLong("drId", doctorDetail.userId);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), GiftSendFragment.class.getName(), bundle);
                break;
            case R.id.tv_go_detail:
                Bundle bundle1 = new Bundle();
                // Uses the same "perId" key that PreRegistDetailFragment reads in its onCreate.
                bundle1.putLong("perId", perId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PreRegistDetailFragment.class.getName(), bundle1);
                break;
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is needed, because this page only navigates.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preregist_success;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
