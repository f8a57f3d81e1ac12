/*
 * Lists appointment orders for one category, with pull-to-refresh and load-more. The category's
 * type and key come from the arguments and are passed to an AppointmentPresenter on every load.
 * Results come back as AppointListEvent, and only events from this fragment's own presenter update
 * the list or show errors. Clicking an order opens either its detail page or its completion page.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AppointListEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;
import com.valdeza.ehealth.ui.adapter.AppointmentAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AppointmentPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 预约订单列表
 */
public class AppointListFragment extends BaseFragment {

    AppointmentAdapter adapter;
    CommonSwipeRefreshLayout refreshLayout;

    /**
     * Taken from the "category" argument and passed unchanged to the presenter on every load; both
     * stay null when it is absent.
     */
    String key, cateType;
    /**
     * Passed to the presenter to tell a fresh load (initial or refresh) from a load-more.
     */
    boolean firstLoad = true;


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Category category = bundle.getParcelable("category");
            if (category != null) {
                cateType = category.getCateType();
                key = category.key;
            }
        }
    }

    /**
     * createPresenter delegates here; loadOrders casts the presenter, so any override must still
     * return an AppointmentPresenter.
     */
    public AppointmentPresenter newPresenter() {
        return new AppointmentPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(),10.0F));
        adapter = new AppointmentAdapter();
        // The load-more wrapper is what the list displays, while item clicks are attached to the
        // inner adapter.
        LoadMoreAdapter loadAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                firstLoad = true;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                firstLoad = false;
                loadOrders();
            }
        });
        refreshLayout.setAdapter(loadAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                AppointOrderItem item = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The complete button opens the completion page with the order id and patient
                // name; any other click opens the detail page with the whole item under "item".
                if (view.getId() == R.id.btn_complete) {
                    bundle.putLong("orderId", item.orderid);
                    bundle.putString("name", item.subscribeName);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AppointCompleteFragment.class.getName(), bundle);
                } else {
                    bundle.putParcelable("item", item);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AppointDetailFragment.class.getName(), bundle);
                }
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        firstLoad = true;
        // The layout must contain the page-state view, because it is used here without a null
        // check.
        pageStateLayout.showLoading();
        loadOrders();
    }

    public void loadOrders() {
        ((AppointmentPresenter) presenter).loadOrders(firstLoad, cateType, key);
    }

    @Subscribe
    public void onEvent(AppointListEvent event) {
        // Type 1002 reloads from the first page in every listening instance, before the presenter
        // filter below.
        if (event.eventType == 1002) {
            firstLoad = true;
            loadOrders();
        }
        // Each tab has its own presenter, so results requested by other tabs are ignored here.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showOrders(event.docOderList, event.end);
                break;
            case 1001:
                // Passing true sends errors to onErrorMessage while content is showing; its base
                // version does nothing.
                showError(event, true);
                break;
        }
    }

    public void showOrders(List<AppointOrderItem> list, boolean end) {
        if (list.size() == 0)
            pageStateLayout.showEmpty();
        else {
            pageStateLayout.showContent();
            adapter.setItems(list);
        }
        // Tells the refresh layout whether more pages remain after this result.
        if (end)
            refreshLayout.loadMoreEnd();
        else
            refreshLayout.loadMoreComplete();
    }

    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

}
