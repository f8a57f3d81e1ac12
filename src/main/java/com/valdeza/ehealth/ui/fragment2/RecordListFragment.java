/*
 * Shows a paged, pull-to-refresh list of trade records whose kind, and the page title, come from
 * the tradeType argument. Refresh and load-more both set the shared isRefresh flag, then call
 * requestRecords, which passes the flag and tradeType to RecordPresenter. Results arrive as
 * RecordListEvent bus events. On success the rows are read from the presenter's records field
 * rather than from the event, and the event's end flag sets the load-more footer.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.RecordListEvent;
import com.valdeza.ehealth.model.entity.order.Record;
import com.valdeza.ehealth.ui.adapter.RecordAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RecordPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecordListFragment extends BaseFragment {
    CommonSwipeRefreshLayout refreshLayout;
    RecordAdapter recordAdapter;
    /**
     * True for the first load or a refresh, false for load-more. onErrorMessage reads it to decide
     * how a failure is shown.
     */
    boolean isRefresh = true;
    /**
     * Stays 0 when no arguments are given.
     */
    int tradeType;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tradeType = arguments.getInt("tradeType");
        }
    }

    @Override
    public String getTitle() {
        // Only these two values have a title; any other tradeType, including 0, yields null.
        if (tradeType == 8102000) {
            return getString(R.string.recharge_record);
        } else if (tradeType == 8102001) {
            return getString(R.string.consumption_record);
        }
        return null;
    }

    public RecordPresenter newPresenter() {
        return new RecordPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(manager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        recordAdapter = new RecordAdapter();
        // The wrapper is what the list shows, while rows are set on recordAdapter in showRecords.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(recordAdapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestRecords();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    private void requestRecords() {
        ((RecordPresenter) presenter).loadRecords(isRefresh, tradeType);
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // The full-page loading state is only used for this initial load. Refreshes rely on the
        // swipe indicator.
        pageStateLayout.showLoading();
        requestRecords();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Subscribe
    public void onEvent(RecordListEvent event) {
        // Stops the swipe indicator for every event, success or error.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // Takes the rows from the presenter's records list as it stands when the event is
                // handled, not from the event.
                showRecords(((RecordPresenter) presenter).records, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more marks the footer as failed. A failed first load or refresh is shown
        // as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        } else {
            ToastUtil.showText(getContext(), message);
        }
    }

    public void showRecords(List<Record> records, boolean end) {
        // An empty list shows the empty page and leaves the adapter unchanged.
        if (records.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            recordAdapter.setRecords(records);
        }
        // end chooses between the no-more-data footer and re-enabling load-more.
        if (end) { // true . 到底了
            refreshLayout.noMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
