/*
 * Lists health plans matching a search key passed in through the arguments, with pull-to-refresh
 * and load-more paging backed by a PlanPresenter. When a key is present, the top bar is hidden;
 * otherwise its back and search views close the screen or open the search page. Each load runs
 * through loadPlans with the current isRefresh value. The reply arrives as a PlanListEvent that
 * showPlans renders, and failures go through onErrorMessage.
 */
package com.valdeza.ehealth.ui.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanListEvent;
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

public class PlanSearchListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts at -1 and is sent as the fifth argument of loadPlanList, the slot that
     * PlanListFragment2 fills with its status filter.
     */
    long planId = -1;

    TextView searchText;
    ImageView backIcon;

    CommonSwipeRefreshLayout refreshLayout;
    PlanAdapter adapter;
    /**
     * Set to true by loadData and pull-to-refresh and to false by load-more, always before
     * loadPlans, so onErrorMessage can tell which kind of request failed.
     */
    public boolean isRefresh;

    private String key;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {
        // With a key, the top bar and the line under it are hidden, though the back and search
        // views inside still get their listeners.
        if (!TextUtils.isEmpty(key)) {
            rootView.findViewById(R.id.ll_top).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_top).setVisibility(View.GONE);
        }

        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);

        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_10));
        adapter = new PlanAdapter();
        LoadMoreAdapter adapter2 = new LoadMoreAdapter(adapter, refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadPlans();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadPlans();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View clickItem, int pos) {
                PlanInfo plan = adapter.getPlan(pos);
                // plans with planStatus 2 and status 1 are not opened
                if (plan.planStatus == 2 && plan.status == 1) {
                    return;
                }
                // Unlike PlanListFragment2, there is no sharing and no user id here; a tap opens
                // the plan detail by plan id alone.
                ActivityLauncher.openPlanDetail(getContext(), plan.planId);
            }

        });
        refreshLayout.setAdapter(adapter2);
        super.initViews();
    }


    private void loadPlans() {
        ((PlanPresenter) presenter).loadPlanList(isRefresh, 0, key, 0, planId, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_list;
    }

    @Override
    public void loadData() {
        isRefresh = true;
        pageStateLayout.showLoading();
        loadPlans();
    }

    public void showPlans(List<PlanInfo> plans, boolean end) {
        // An empty reply shows the empty page without clearing the adapter, and the end flag still
        // updates the load-more footer in both cases.
        if (plans.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setPlans(plans);
        }
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Subscribe
    public void onEvent(final PlanListEvent event) {
        // Replies meant for other presenters are ignored, and the spinner stops whether the reply
        // is data or an error.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showPlans(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // Load-more failures are reported on the list footer and refresh failures as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.tv_search:
                // Opens the search page with no preset text and type 2, the same call
                // PlanTabsFragment makes from its search button.
                ActivityLauncher.openNewsSearchWithType(getContext(), null, 2);

                break;
        }
    }
}
