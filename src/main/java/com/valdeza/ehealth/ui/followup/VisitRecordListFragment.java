/*
 * Lists one user's follow-up visit records, with pull-to-refresh and paging. Both the refresh
 * listener and the load-more listener set loadMore and then call loadRecords, which hands that
 * flag and userId to VisitPresenter.loadVisitList. The answer comes back as a VisitListEvent,
 * filtered to this fragment's presenter. showRecords then switches the page state and tells the
 * list whether more pages can be loaded. Tapping a record opens VisitDetailFragment with the visit
 * and userId.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.VisitListEvent;
import com.valdeza.ehealth.model.entity.followup.BaseVisit;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.VisitAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.VisitPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class VisitRecordListFragment extends BaseFragment {
    CommonSwipeRefreshLayout refreshLayout;
    VisitAdapter adapter;
    long userId;
    /**
     * Starts true, so the first load from loadData sends the same flag as a pull-to-refresh.
     * onErrorMessage reads it to decide how a failure is reported.
     */
    boolean loadMore = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("userId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.follow_up_record);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    public VisitPresenter newPresenter() {
        return new VisitPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh sets true and a load-more sets false, always before loadRecords reads
                // the flag.
                loadMore = true;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore = false;
                loadRecords();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(linearLayoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(
                R.color.line,
                getContext(), R.dimen.divider, R.dimen.divider_16));

        adapter = new VisitAdapter();
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                BaseVisit visit = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("baseVisit", visit);
                // The detail page gets this fragment's own userId argument, not a user id taken
                // from the record.
                bundle.putLong("userId", userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), VisitDetailFragment.class.getName(), bundle);
            }
        });

        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadRecords();
    }

    public void loadRecords() {
        ((VisitPresenter)presenter).loadVisitList(loadMore, userId);
    }

    @Subscribe
    public void onEvent(VisitListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner is stopped for every event from this presenter, whether it succeeds
        // or fails.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showRecords(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorMessage(String errMsg) {
        // A failed load-more, with loadMore false, is shown as a failed footer so that it can be
        // retried. A failed first load or refresh is shown as a toast.
        if (!loadMore) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), errMsg);
        }
    }

    public void showRecords(List<BaseVisit> dataList, boolean end) {
        // An empty page shows the empty state and does not change the adapter's rows. Otherwise
        // the adapter is given the new list.
        if (dataList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setVisits(dataList);
        }
        // end set to true turns off further load-more. Otherwise the footer is reset so that the
        // next scroll can load again.
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }
}
