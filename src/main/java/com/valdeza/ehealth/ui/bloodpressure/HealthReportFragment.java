/*
 * Lists a family's hospital records with pull-to-refresh and load-more, and opens
 * AddHospitalRecordFragment to add a record or view one. familyId and addUser come from the
 * arguments; when familyId is 0, loadDiaries falls back to the application's family id. Each
 * request goes through HealthDiaryPresenter and is answered by a HealthDiaryListEvent. The
 * refreshing flag is set before each request. It is passed to the presenter, and onErrorMessage
 * reads it to choose how to report a failure. A 1002 event, such as the one DiaryDetailFragment
 * posts after a delete, triggers a full reload.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatTabActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DiaryAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 健康报告/就诊记录
 */

public class HealthReportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The fields marked with ViewInject are used in initViews without a findViewById call, so they
     * rely on xUtils injection having run first.
     */
    @ViewInject(R.id.swipeRefreshLayout)
    CommonSwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    DiaryAdapter adapter;

    @ViewInject(R.id.btn_add)
    ImageButton addButton;

    /**
     * True for the first load and for pull-to-refresh, false for a load-more request;
     * onErrorMessage uses it to choose between a toast and the load-more failure state.
     */
    boolean refreshing;

    LinearLayout topBar;

    /**
     * Stays 0 when the arguments have no "familyId"; loadDiaries then stores the application's
     * family id here, so later requests keep that value.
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
        return getString(R.string.hospital_record);
    }

    public HealthDiaryPresenter createHealthPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public void onCommitAction() {
        ActivityLauncher.startCommonPageWithBundle(getContext(), AddHospitalRecordFragment.class.getName(), getArguments());
    }

    @Override
    public void initViews() {

        // The add button appears only for the application's own family: with familyId 42 and
        // getFamilyId() 42 it shows, and any other value hides it. This check runs before
        // loadDiaries replaces a zero familyId, so a page opened without "familyId" compares 0
        // here.
        addButton.setVisibility(familyId == ISATApplication.getFamilyId() ? View.VISIBLE : View.GONE);

        addButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));

        adapter = new DiaryAdapter();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // A row tap opens the add page with a fresh bundle that holds only that record, so
                // familyId and addUser are not passed on.
                HealthDiary diary = adapter.getDiary(position);
                Bundle bundle  = new Bundle();
                bundle.putParcelable("healthDiary", diary);
                ActivityLauncher.startCommonPageWithBundle(getContext(), AddHospitalRecordFragment.class.getName(), bundle);
            }
        });

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.setClipToPadding(getResources().getDimensionPixelSize(R.dimen.divider_10));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Marks the request as a refresh before loading, so it is sent with refreshing
                // true and a failure becomes a toast.
                refreshing = true;

                loadDiaries();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Marks the request as a next-page load, so a failure shows the load-more failure
                // state instead of a toast.
                refreshing = false;
                loadDiaries();
            }
        });

        topBar = rootView.findViewById(R.id.lin_top);

        // When the fragment is embedded in FamilyDetailActivity or ChatTabActivity, its top bar is
        // hidden and the page state layout takes the common background colour.
        if (getActivity() != null) {
            if (getActivity() instanceof FamilyDetailActivity
                    || getActivity() instanceof ChatTabActivity) {
                topBar.setVisibility(View.GONE);
                pageStateLayout.setBackgroundResource(R.color.common_bg);
            }
        }

        super.initViews();
    }

    public void loadDiaries() {

        // Writing the fallback into the field makes it permanent for this fragment's later loads.
        if (familyId == 0)
            familyId = ISATApplication.getFamilyId();

        ((HealthDiaryPresenter) presenter).loadDiaries(refreshing, 1000105102L, familyId, addUser);
    }

    @Override
    public void loadData() {
        // The first load counts as a refresh, so a failure shows a toast rather than the load-more
        // failure state.
        refreshing = true;
        pageStateLayout.showLoading();
        loadDiaries();
    }

    @Subscribe
    public void onEvent(HealthDiaryListEvent event) {

        // 1002 (a record was added) is posted by the add page, not answered to this presenter.
        if (event.presenter != presenter && event.eventType != 1002)
            return;

        // Stops the refresh spinner for every event that gets past the filter, including errors
        // and the 1002 reload.
        refreshLayout.setRefreshing(false);

        switch (event.eventType) {
            case 1000:
                showDiaries(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            case 1002:
                refreshing = true;
                loadDiaries();
                break;
        }
    }

    private void showDiaries(List<HealthDiary> diaries, boolean end) {

        // diaries must not be null; an empty list switches the page to its empty state.
        if (diaries.size() == 0)
            pageStateLayout.showEmpty();
        else
            pageStateLayout.showContent();

        adapter.setDiaries(diaries);

        // end chooses between loadMoreEnd and loadMoreComplete on the refresh layout.
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onErrorMessage(String message) {
        if (!refreshing) {
            // 上拉加载更多失败
            refreshLayout.loadMoreFail();
        } else {
            // 刷新动作，则只弹出提示消息
            ToastUtil.show(getContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        // addButton is the only view that uses this listener, so any click opens the add page.
        onCommitAction();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_report;
    }
}
