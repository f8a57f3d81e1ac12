/*
 * Shows a paged, pull-to-refresh list of divide records under a total-money header, with data
 * coming from DividePresenter over EventBus. loadData and the two swipe-layout listeners each set
 * the shared refreshing flag and then call requestDivides. That flag tells the presenter whether
 * to fetch the first page (true) or the next page (false). Results arrive as a DivideEvent, and
 * the same flag later decides how a failure is reported.
 */
package com.valdeza.ehealth.ui.service;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DivideEvent;
import com.valdeza.ehealth.model.entity.order.Divide;
import com.valdeza.ehealth.ui.adapter.DivideAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.DividePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MineDivideFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;
    DivideAdapter adapter;
    TextView moneyText;

    /**
     * True for the initial load and for pull-to-refresh, false for load-more; it starts true
     * because loadData makes the first request.
     */
    boolean refreshing = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_divide;
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_divide);
    }

    @Override
    public DividePresenter createPresenter() {
        return new DividePresenter();
    }

    @Override
    public void initViews() {
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        pageStateLayout.setBackgroundResource(R.color.white);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.white, getContext(), R.dimen.divider_10, 0));

        adapter = new DivideAdapter();
        // Wraps the item adapter so the swipe layout can show a load-more footer; the wrapper, not
        // the item adapter, is the one installed below.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                requestDivides();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                requestDivides();
            }
        });

        refreshLayout.setAdapter(loadMoreAdapter);

        super.initViews();
    }

    @Override
    public void loadData() {
        refreshing = true;
        pageStateLayout.showLoading();
        requestDivides();
    }

    public void requestDivides() {
        ((DividePresenter) presenter).loadDivides(refreshing);
    }

    @Subscribe
    public void onEvent(DivideEvent event) {
        // The bus hands each DivideEvent to every subscriber, so events from another fragment's
        // presenter are dropped here.
        if (event.presenter != presenter) return;
        // Stops the pull-to-refresh spinner for both success and failure.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showDivides(event.dataList, event.end);
                showTotalMoney(event.totalMoney);
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    private void showTotalMoney(String money) {
        // A null or empty amount shows "0.00元"; otherwise the unit is appended, so "12.5" becomes
        // "12.5元".
        moneyText.setText(TextUtils.isEmpty(money) ? "0.00元" : money + "元");
    }

    @Override
    public void onErrorMessage(String info) {
        // A failed next page only marks the load-more footer as failed and leaves the shown rows
        // in place; a failed first page or refresh is toasted instead.
        if (!refreshing) {
            refreshLayout.loadMoreFailed();
        } else {
            ToastUtil.show(getContext(), info);
        }
    }

    public void showDivides(List<Divide> data, boolean end) {
        if (data.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setDivides(data);
        }
        // end tells the footer whether more pages exist; false re-arms load-more for the next
        // scroll.
        if (end) {
            refreshLayout.noMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

}
