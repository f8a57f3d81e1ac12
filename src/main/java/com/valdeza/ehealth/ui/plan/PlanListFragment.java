/*
 * Lists the logged-in user's plans with pull-to-refresh and paging. loadData and the refresh
 * listener ask for the first page, and the load-more listener asks for the next; all go through
 * requestPlans to a PlanPresenter. The isRefresh flag records which kind of request is pending.
 * PlanListEvent results from this fragment's presenter update the count and the adapter or report
 * an error, and onErrorMessage uses isRefresh to choose between a failed load-more footer and a
 * toast. An empty result shows an empty state whose button opens PlanSearchListFragment, and
 * tapping a plan opens its detail page with the account from the arguments.
 */
package com.valdeza.ehealth.ui.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.PlanListEvent;
import com.valdeza.ehealth.event.PlanOpEvent;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PlanAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 计划列表
 *
 */
public class PlanListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True for a first-page request (loadData, pull to refresh, a successful PlanOpEvent) and
     * false for load-more; it is set before each request.
     */
    private boolean isRefresh;
    CommonSwipeRefreshLayout refreshLayout;
    TextView numberView;
    PlanAdapter adapter;


    /**
     * Forwarded to openPlanDetailByAccount; null when the arguments lack it.
     */
    private String account;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            account = bundle.getString("account");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.health_plan);
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {
        numberView = (TextView)rootView.findViewById(R.id.tv_number);
        pageStateLayout.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startCommonPage(getContext(), PlanSearchListFragment.class.getName());
            }
        });
        rootView.findViewById(R.id.rl_plan_ing).setOnClickListener(this);
        rootView.findViewById(R.id.rl_plan_lib).setOnClickListener(this);


        refreshLayout = (CommonSwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_10));
        adapter = new PlanAdapter();
        // The wrapper goes to refreshLayout, while item clicks and setPlans go to the inner
        // PlanAdapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestPlans();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestPlans();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder rvh, View view, int position) {
                PlanInfo info = adapter.getPlan(position);
                // A plan whose planStatus is 2 and whose status is 1 does not open.
                if(info.planStatus == 2 && info.status == 1) return;
                ActivityLauncher.openPlanDetailByAccount(getContext(), info.planId, account);
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    private void requestPlans(){
        ((PlanPresenter)presenter).loadUserPlans(isRefresh, ISATApplication.getLoginUserId(), -1L, false);
    }

    @Override
    public void loadData() {
        isRefresh = true;
        pageStateLayout.showLoading();
        requestPlans();
    }

    /**
     * An empty list shows the empty state and leaves the adapter as it was. end then picks
     * loadMoreEnd or loadMoreComplete; dataList must be non-null.
     */
    public void showPlans(List<PlanInfo>  dataList,  boolean end){
        if(dataList.size() == 0){
            pageStateLayout.showEmpty(R.string.no_data, R.drawable.ic_no_data, true, R.string.go_add_plan);

        }else {
            pageStateLayout.showContent();
            adapter.setPlans(dataList);
        }
        if(end){
            refreshLayout.loadMoreEnd();
        }else{
            refreshLayout.loadMoreComplete();
        }
    }

    @Subscribe
    public void onEvent(PlanListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner stops on both success and error.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // Fills the header with the total the event reports, not the size of the loaded
                // page.
                numberView.setText(getString(R.string.mine_plan_lib, event.total));
                showPlans(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String err) {
        // Errors from load-more mark the footer as failed, while errors from first-page requests
        // show a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), err);
        }
    }


    @Subscribe
    public void onEvent(ImShareEvent event) {
        // Not filtered by presenter, so a successful ImShareEvent from any presenter also closes
        // this list.
        if (event.eventType == 1000) {
            onNavigationClick();
        }
    }


    @Subscribe
    public void onEvent(PlanOpEvent event) {
        // A plan joined, left or checked in on its detail page (another presenter) changes the
        // user's plans, so the list loads again.
        if (event.eventType == 1000) {
            isRefresh = true;
            requestPlans();
        }
    }


    @Override
    public void onClick(View view) {
        // The ongoing-plans row opens PlanUserListFragment, and the library row opens the plan
        // search.
        switch (view.getId()){
            case R.id.rl_plan_ing:
                ActivityLauncher.startCommonPage(getContext(), PlanUserListFragment.class.getName());
                break;
            case R.id.rl_plan_lib://查找计划
                ActivityLauncher.startCommonPage(getContext(), PlanSearchListFragment.class.getName());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_plan;
    }



}
