/*
 * Edits the doctor's practice background: introduction, experience, skills and a set of disease
 * tags. loadData copies these from the cached DoctorDetail into the edit fields and a tag flow. A
 * tap on a tag opens the disease chooser, and its DiseaseChoseEvent replaces the tag adapter. Save
 * writes the fields and comma-joined disease names back into the cached detail and sends an update
 * through UserPresenter. The UpdateDoctorEvent success then toasts and closes the page.
 */
package com.valdeza.ehealth.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DiseaseChoseEvent;
import com.valdeza.ehealth.event.UpdateDoctorEvent;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.adapter.DiseaseTagAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.DiseaseChoseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastHelper;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PracticeBackgroundFragment extends BaseFragment implements View.OnClickListener {

    EditText introEdit;

    EditText expEdit;

    EditText skillEdit;

    DiseaseTagAdapter diseaseAdapter;

    TagFlowLayout diseaseFlow;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.practice_background);
    }

    @Override
    public void onCommitAction() {
        // The cached DoctorDetail is edited in place before the request is sent. Without a cached
        // detail, save does nothing.
        DoctorDetail doctorDetail = ISATApplication.getExpertDetail();
        if(doctorDetail != null){
            doctorDetail.despPerson = introEdit.getText().toString();
            doctorDetail.despExper = expEdit.getText().toString();
            doctorDetail.despSkill = skillEdit.getText().toString();

            List<Sick> sickList = diseaseAdapter.getSicks();
            // Joins each nameCn with a trailing comma, then cuts off the last one. For example, A
            // and B give "A,B," and then "A,B". A null or empty list gives "".
            if(sickList != null && sickList.size()>0){
                StringBuilder skill = new StringBuilder();
                for(Sick s: sickList){
                    skill.append(s.nameCn+",");
                }

                doctorDetail.despSpecial = skill.substring(0,skill.length()-1);
            }else{
                doctorDetail.despSpecial = "";
            }

            showLoading();
            ((UserPresenter) presenter).updateDoctor(doctorDetail);
        }
    }

    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        introEdit = rootView.findViewById(R.id.et_intro);
        expEdit = rootView.findViewById(R.id.et_bg_exp);
        skillEdit = rootView.findViewById(R.id.et_good_field);
        diseaseFlow = rootView.findViewById(R.id.flowLayout_tag);

        super.initViews();
    }

    @Override
    public void loadData() {
        DoctorDetail doctorDetail = ISATApplication.getExpertDetail();
        if(doctorDetail != null){
            introEdit.setText(doctorDetail.despPerson);
            skillEdit.setText(doctorDetail.despSkill);
            expEdit.setText(doctorDetail.despExper);
            // The adapter is created only when a detail is cached. It receives this fragment as
            // its click listener, which routes tag taps to onClick.
            diseaseAdapter = new DiseaseTagAdapter(doctorDetail.getDiseaseList(),this);
            diseaseFlow.setAdapter(diseaseAdapter);
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.save_menu;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_introdution;
    }

    /**
     *@desc 注册修改结果事件
     *@parm [event] 修改结果事件
     */
    @Subscribe
    public void onEvent(UpdateDoctorEvent event){
        // Not filtered by presenter, so any posted doctor update result ends loading here.
        // eventType 1000 toasts and goes back; 1001 shows the error.
        hideLoading();
        switch (event.eventType){
            case 1000:
                ToastHelper.showToast(getContext(),R.string.update_doctor_info_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Every click opens the chooser with the current tags and the "chose" flag set to true.
        Bundle args = new Bundle();
        args.putParcelableArrayList("diseaseList",diseaseAdapter.getSicks());
        args.putBoolean("chose",true);
        ActivityLauncher.startCommonPageWithBundle(getContext(), DiseaseChoseFragment.class.getName(),args);
    }

    @Subscribe
    public void onEvent(DiseaseChoseEvent event){

        // Not filtered by source. The chosen list replaces the adapter, and the next save uses it.
        ArrayList<Sick> sicks = event.diseaseList;
        diseaseAdapter = new DiseaseTagAdapter(sicks,this);
        diseaseFlow.setAdapter(diseaseAdapter);
    }
}
