/*
 * Shows a pull-to-refresh, paged list of plan users fetched through the PlanPresenter's
 * searchPlanUsers without a name, and opens the plan detail for a tapped user. Requests go through
 * loadUsers with the isRefresh flag. Replies come back as PlanUserListEvent posts filtered by
 * presenter, and showUsers updates the page state, adapter and load-more footer. Tapping the
 * search text opens PlanUserSearchFragment as a separate page.
 */
package com.valdeza.ehealth.ui.plan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanUserListEvent;
import com.valdeza.ehealth.model.entity.document.PlanUser;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PlanUserAdapter;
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

public class PlanUserListFragment extends BaseFragment implements View.OnClickListener {
    TextView searchText;

    private PlanUserAdapter adapter;
    CommonSwipeRefreshLayout refreshLayout;
    /**
     * Starts true because loadData does not set it, so the first load is sent as a refresh; the
     * refresh and load-more callbacks set it before each later request.
     */
    private boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }
    @Override
    public String getTitle() {
        return getString(R.string.plan_ing);
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {

        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadUsers();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadUsers();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter = new PlanUserAdapter();
        LoadMoreAdapter adapter2 = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(adapter2);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View clickItem, int pos) {
                PlanUser user = adapter.getUser(pos);
                // The detail is opened with the plan id and the user id from the user's
                // basUserObj, so basUserObj must be set on every listed user.
                ActivityLauncher.openPlanDetailWithIds(getContext(), user.planId, 0, user.basUserObj.userId);
            }

        });
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_user;
    }


    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadUsers();
    }

    public void loadUsers() {
        ((PlanPresenter) presenter).searchPlanUsers(isRefresh, null);
    }

    @Subscribe
    public void onEvent(final PlanUserListEvent event) {
        if (event.presenter != presenter) return;
        // The spinner stops for both success and error replies; replies belonging to other
        // presenters were already dropped.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showUsers(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // Load-more failures show on the footer and refresh failures as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showUsers(List<PlanUser> users, boolean end) {
        if (users.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            // No query text is given to the adapter here, unlike the search screen, which passes
            // the current input.
            adapter.setUsers(users, null);
        }
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the search text registers this listener, so any click opens the user search page.
        ActivityLauncher.startCommonPage(getContext(), PlanUserSearchFragment.class.getName());
    }
}
