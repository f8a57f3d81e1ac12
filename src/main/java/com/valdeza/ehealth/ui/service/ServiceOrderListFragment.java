/*
 * Lists service orders in a paged, pull-to-refresh list, with a search box that filters the loaded
 * orders locally. The refreshing flag chooses between a first-page and a next-page request to
 * ServiceOrderPresenter, and it later decides how a failure is shown. Typing filters the
 * presenter's own order list rather than making a new request. Tapping a row opens the plan page
 * for that order, and a successful ServicePlanDelEvent reloads the list from its first page.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServiceOrderListEvent;
import com.valdeza.ehealth.event.ServicePlanDelEvent;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ServiceOrderAdapter2;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.ServiceOrderPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ServiceOrderListFragment extends BaseFragment implements TextWatcher {

    CommonSwipeRefreshLayout refreshLayout;
    ServiceOrderAdapter2 adapter;
    EditText searchEdit;

    /**
     * True for the initial load and for pull-to-refresh, false for load-more.
     */
    boolean refreshing = true;

    @Override
    public String getTitle() {
        return getString(R.string.service_pack_patient);
    }

    @Override
    public ServiceOrderPresenter createPresenter() {
        return new ServiceOrderPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void initViews() {
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchEdit.setVisibility(View.VISIBLE);
        // The fragment itself is the watcher; only afterTextChanged does any work.
        searchEdit.addTextChangedListener(this);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider, 0));

        adapter = new ServiceOrderAdapter2();
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                requestList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                requestList();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View itemView, int position) {
                ServiceOrder order = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", order);
                // The tapped order is passed whole, as a Parcelable under "order".
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderPlanFragment.class.getName(), bundle);
            }
        });

        refreshLayout.setAdapter(loadMoreAdapter);

        super.initViews();
    }

    @Override
    public void loadData() {
        refreshing = true;
        pageStateLayout.showLoading();
        requestList();
    }

    private void requestList() {
        ((ServiceOrderPresenter) presenter).loadOrders(refreshing, 7);
    }

    @Subscribe
    public void onEvent(ServiceOrderListEvent event) {
        // The bus delivers to every subscriber, so events from other presenters are ignored.
        if (event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showOrders(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorMessage(String info) {
        // Next-page failures mark the load-more footer as failed; failures of the first page or a
        // refresh are toasted.
        if (!refreshing) {
            refreshLayout.loadMoreFailed();
        } else {
            ToastUtil.show(getContext(), info);
        }
    }

    public void showOrders(List<ServiceOrder> data, boolean end) {
        if (data.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            // The keyword passed here is null, so newly loaded data is shown unfiltered even if
            // the search box still holds text.
            adapter.setData(data, null);
        }
        if (end) {
            refreshLayout.noMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Subscribe
    public void onEvent(ServicePlanDelEvent event) {
        // A successful plan deletion restarts the list from its first page, with the loading state
        // shown.
        if (event.eventType == 1000) {
            // 删除计划
            loadData();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String kw = searchEdit.getText().toString();
        // Clearing the box restores the presenter's full list; any other text shows the
        // presenter's matches, and the keyword is passed to the adapter along with them.
        if (TextUtils.isEmpty(kw)) {
            adapter.setData(((ServiceOrderPresenter) presenter).getOrders(), kw);
        } else {
            List<ServiceOrder> res = ((ServiceOrderPresenter) presenter).searchOrders(kw);
            adapter.setData(res, kw);
        }
    }

}
