/*
 * Shows a paged, pull-to-refresh list of health plans. It lists either the general catalogue,
 * filtered by category, key, organisation, status and plan type, or one user's plans when a
 * non-zero userId is passed. onCreate turns the arguments into filter fields, and initViews wires
 * the list, its refresh and load-more callbacks and its item clicks. Every request goes through
 * loadPlans to the PlanPresenter, and replies come back as PlanListEvent and ImShareEvent posts
 * that are matched to this fragment's presenter. The isRefresh flag, set before each request,
 * tells onErrorMessage whether a failure came from a refresh or a load-more.
 */
package com.valdeza.ehealth.ui.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.PlanListEvent;
import com.valdeza.ehealth.model.entity.Category;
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

public class PlanListFragment2 extends BaseFragment {
    /**
     * -1 means no status was given; onCreate keeps it when the "status" argument is absent,
     * because getLong is called with -1 as its default.
     */
    long status = -1;
    /**
     * Stays -1 unless onCreate takes the branch with category id 0 and organisation 0, where it
     * becomes 1.
     */
    long statusFilter = -1;
    long userId;
    long orgId;
    long planType;
    long categoryId;
    String key;
    String account;

    CommonSwipeRefreshLayout refreshLayout;
    PlanAdapter adapter;
    /**
     * True for a first load or pull-to-refresh and false for load-more. It must be set before
     * loadPlans, because the presenter receives it and onErrorMessage reads it when the reply
     * fails.
     */
    public boolean isRefresh;
    /**
     * When set, the top layout is shown and a tapped plan opens its detail with userId; otherwise
     * 0 is passed.
     */
    boolean drSend;

    LinearLayout topLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.health_plan);
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getString("account");
            key = bundle.getString("key");
            userId = bundle.getLong("userId");
            status = bundle.getLong("status", -1);
            orgId = bundle.getLong("orgId");
            drSend = bundle.getBoolean("drSend");
            // A category argument overrides the plain ones: its id becomes categoryId, and a
            // numeric category type replaces orgId.
            Category category = bundle.getParcelable("category");
            if (category != null) {
                categoryId = category.id;
                try {
                    orgId = Long.valueOf(category.getCateType());
                } catch (Exception e) {
                    // keep the orgId argument when the category type is not a number
                }
                // With category id 0, orgId picks the plan type. For example, category type "0"
                // gives orgId 0, so planType is 1 and statusFilter is 1. Category type "5" gives
                // orgId 5 and planType 2. A non-zero category id leaves planType at 0.
                if (categoryId == 0) {
                    if (orgId == 0) {
                        planType = 1;
                        statusFilter = 1;
                    }
                    else {
                        planType = 2;
                    }
                }
            }

        }
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        topLayout.setVisibility(drSend ? View.VISIBLE : View.GONE);

        // Tapping the empty page opens the plan tabs screen as a common page.
        pageStateLayout.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startCommonPage(getContext(), PlanTabsFragment.class.getName());
            }
        });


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
                // With an account argument, the tap shares the plan to that account through the
                // presenter, and the reply arrives as an ImShareEvent. Without one, the tap opens
                // the plan detail.
                if (!TextUtils.isEmpty(account)) {
                    ((PlanPresenter) presenter).shareToIm(plan.planId, account);
                } else {
                    ActivityLauncher.openPlanDetailWithIds(getContext(), plan.planId, 0, drSend ? userId : 0);
                }
            }

        });
        refreshLayout.setAdapter(adapter2);
        super.initViews();
    }


    private void loadPlans() {
        // A userId of 0 sends the catalogue query with the category filters; any other value asks
        // for that user's plans using status and drSend.
        if (userId == 0) {
            ((PlanPresenter) presenter).loadPlanList(isRefresh, categoryId, key, orgId, statusFilter, planType);
        } else {
            ((PlanPresenter) presenter).loadUserPlans(isRefresh, userId, status, drSend);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void loadData() {
        isRefresh = true;
        pageStateLayout.showLoading();
        loadPlans();
    }

    /**
     * An empty result shows an empty page, with an add-plan action only when a user's plans are
     * listed, and leaves the adapter unchanged. The end flag then updates the load-more footer in
     * both cases.
     */
    public void showPlans(List<PlanInfo> plans, boolean end) {
        if (plans.size() == 0) {
            if (userId != 0) {
                pageStateLayout.showEmptyWithAction(R.string.no_data, R.drawable.ic_no_data, true, R.string.go_add_plan);
            } else {
                pageStateLayout.showEmpty();
            }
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
        // Every subscriber to this event type receives each post, so replies from other fragments'
        // presenters are dropped by comparing presenter identity. The refresh spinner is stopped
        // for data and error replies alike.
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
        // A failed load-more is shown on the list footer; a failed refresh shows the message as a
        // toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }


    @Subscribe
    public void onEvent(final ImShareEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                com.valdeza.ehealth.util.ToastUtil.showWithIcon(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                // After a successful share, the screen closes through the navigation handler.
                onNavigationClick();
                break;
            case 1001:
                com.valdeza.lib.util.ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }

}
