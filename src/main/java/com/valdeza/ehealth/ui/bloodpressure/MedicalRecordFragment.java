/*
 * Shows a family's medical records in a plain list, with no paging or refresh. loadData passes the
 * familyId and addUser taken from the arguments to HealthDiaryPresenter.loadReports. The answer
 * comes back as a HealthDiaryListEvent, and only events carrying this fragment's presenter are
 * handled.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.ui.adapter.MedicalRecordAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * 病历记录列表
 */
public class MedicalRecordFragment extends BaseFragment {

    RecyclerView recyclerView;

    MedicalRecordAdapter adapter;

    /**
     * Left at 0 if the arguments lack it, and passed to the presenter unchanged, with no fallback
     * to the application's family id.
     */
    long familyId;

    long addUser;

    @Override
    public BasePresenter createPresenter() {
        return createHealthPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            familyId = bundle.getLong("familyId");
            addUser = bundle.getLong("addUser");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.document_medical_records);
    }

    public HealthDiaryPresenter createHealthPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MedicalRecordAdapter();
        recyclerView.setAdapter(adapter);

        super.initViews();
    }

    @Override
    public void loadData() {
        ((HealthDiaryPresenter) presenter).loadReports(familyId, addUser);
    }

    @Subscribe
    public void onEvent(HealthDiaryListEvent event) {

        // HealthDiaryListEvent is shared with HealthReportFragment, so events that belong to other
        // presenters are ignored here.
        if (event.presenter != presenter)
            return;

        switch (event.eventType) {
            case 1000:
                // The records replace the adapter contents in one step; this list has no empty or
                // loading state.
                adapter.setRecords(event.dataList);
                break;
            // After the error is shown, the page closes at once.
            case 1001:
                showError(event);
                onNavigationClick();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_medical_record;
    }
}
