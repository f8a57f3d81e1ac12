/*
 * Department page inside an organization. A DeptAdapter shows the department image and holds child
 * section adapters for the department's doctors and service packages, and a customer-service icon
 * opens a chat with the organization. The OrgGroup and OrgInfo come from the arguments. loadData
 * builds the sections from the argument data and then asks DoctorPresenter for the department. A
 * successful OrgGroupEvent replaces orgGroup and rebuilds the sections.
 */
package com.valdeza.ehealth.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OrgGroupEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.org.OrgGroup;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.ui.activity.WebActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DeptAdapter;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.adapter.SpecialPacketAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.service.ServiceDetailFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SpecialDeptFragment extends BaseFragment implements View.OnClickListener {

    ImageView customerView;
    RecyclerView recyclerView;
    OrgGroup orgGroup;
    DeptAdapter imageAdapter;
    OrgInfo orgInfo;
    /**
     * Child adapters handed to imageAdapter. buildSections rebuilds them from orgGroup.
     */
    List<BaseRecyclerAdapter> sections = new ArrayList<BaseRecyclerAdapter>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_speical_dept;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgGroup = bundle.getParcelable("orgGroup");
            orgInfo = bundle.getParcelable("orgInfo");
        }
    }

    @Override
    public String getTitle() {
        // Reads the department name from the argument OrgGroup, so the fragment expects an
        // "orgGroup" argument to be present.
        return orgGroup.deptName;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }


    public DoctorPresenter newPresenter() {
        return new DoctorPresenter();
    }

    @Override
    public void initViews() {
        customerView = (ImageView) rootView.findViewById(R.id.iv_customer);
        customerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //联系客服
                ChatActivity.startWithOrgInfo(getContext(), orgInfo.imAccount,
                        TIMConversationType.C2C, orgInfo);
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed in as the click listener; its onClick opens the department's web
        // description.
        imageAdapter = new DeptAdapter(orgGroup.getDeptImgUrl(), this);
        recyclerView.setAdapter(imageAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The sections are built from the argument data straight away, so they show before the
        // request returns.
        buildSections();
        //加载科室图文简介
        ((DoctorPresenter) presenter).loadDept(orgGroup.deptId);
    }

    public void buildSections() {
        // The list is cleared first, so a rebuild after an OrgGroupEvent replaces the sections
        // instead of adding to them.
        sections.clear();
        // Each section is added only when its list is non-null and non-empty, with doctors before
        // services. If both lists are empty, no child adapters are set.
        if (orgGroup.drList != null && orgGroup.drList.size() > 0) {
            final DoctorAdapter doctorAdapter = new DoctorAdapter(true, false);
            doctorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                    DoctorDetail doctorDetail = doctorAdapter.getDoctor(position);
                    // A doctor row opens that doctor's detail page by userId.
                    ActivityLauncher.openDoctorDetailDefault(getContext(),
                            doctorDetail.userId);
                }
            });
            // The presenter converts the group's doctor entries into DoctorDetail rows.
            doctorAdapter.setDoctors(((DoctorPresenter) presenter).toDoctorDetails(orgGroup.drList));
            sections.add(doctorAdapter);
        }
        if (orgGroup.servList != null && orgGroup.servList.size() > 0) {
            final SpecialPacketAdapter packetAdapter = new SpecialPacketAdapter(true);
            packetAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                    // A service row opens the service detail page with that SpecialService in the
                    // bundle.
                    SpecialService specialService = packetAdapter.getService(position);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("service", specialService);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
                }
            });
            packetAdapter.setServices(orgGroup.servList);
            sections.add(packetAdapter);
        }
        imageAdapter.setChildren(sections);
    }

    @Subscribe
    public void onEvent(OrgGroupEvent event) {
        // Events raised by another fragment's presenter are ignored.
        if (event.presenter != presenter) {
            return;
        }
        // Type 1000 swaps in the department returned by the presenter and rebuilds the sections;
        // 1001 shows the error.
        switch (event.eventType) {
            case 1000:
                orgGroup = event.deptObj;
                buildSections();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens a web page with the department name as its title, its description as HTML and its
        // image URL, all read from the current orgGroup.
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("title", orgGroup.deptName);
        intent.putExtra("html", orgGroup.desp);
        intent.putExtra("imgUrl", orgGroup.getDeptImgUrl());
        startActivity(intent);
    }



}
