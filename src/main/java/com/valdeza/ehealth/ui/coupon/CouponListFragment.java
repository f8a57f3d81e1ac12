/*
 * Lists the coupons of one category, with pull-to-refresh and next-page loading. The category
 * passed in the arguments supplies the numeric coupon type, which goes to the adapter and to
 * CouponListPresenter. Results come back as CouponListEvent. They fill the list, set the
 * end-of-data state and post the total count in a TabFragEvent. The refreshing flag records
 * whether the current request is a full reload or a next page, and it decides how a failure is
 * shown.
 */
package com.valdeza.ehealth.ui.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CouponListEvent;
import com.valdeza.ehealth.event.TabFragEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CouponAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.CouponListPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CouponListFragment extends BaseFragment {
    long couponType;
    CommonSwipeRefreshLayout swipeRefresh;
    CouponAdapter adapter;
    /**
     * True for a reload from the first page and false for a next-page request. It is set before
     * each request, and both the presenter call and onErrorMessage read it.
     */
    boolean refreshing = true;
    Category category;

    public CouponListPresenter buildPresenter() {
        return new CouponListPresenter();
    }

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            category = data.getParcelable("category");
            if (category != null) {
                String cateType = category.getCateType();
                // If Long.valueOf cannot parse cateType, including when it is null, the exception
                // is swallowed and couponType stays at 0.
                try {
                    couponType = Long.valueOf(cateType);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefresh.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_20, 0));
        swipeRefresh.setClipToPadding(DensityUtil.dp2px(getContext(), 20f));
        adapter = new CouponAdapter(couponType);
        // The coupon adapter is wrapped with swipeRefresh. The wrapper, not the coupon adapter, is
        // what gets attached to the list below, while the coupon data is still set through
        // adapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                requestCoupons();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                requestCoupons();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Only the use button on a coupon reacts: it opens the main page at index 0. Other
                // clicks do nothing.
                if(view.getId()==R.id.tv_use){
                    ActivityLauncher.openMainPageAt(getContext(), 0);
                }
            }
        });
        swipeRefresh.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The first load and any explicit reload start from the first page, with the full-page
        // loading state shown.
        refreshing = true;
        pageStateLayout.showLoading();
        requestCoupons();
    }

    public void requestCoupons() {
        ((CouponListPresenter) presenter).loadCoupons(refreshing, couponType);
    }

    @Subscribe
    public void onEvent(CouponListEvent event) {
        // Events from another fragment's presenter are ignored, so several instances can listen at
        // the same time. The refresh spinner stops for both outcomes.
        if (event.presenter != presenter) return;
        swipeRefresh.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showCoupons(event.dataList, event.end);
                // The category and the response's total are posted for any subscriber that tracks
                // per-category counts.
                EventBus.getDefault().post(new TabFragEvent(category, event.total));
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorMessage(String error) {
        // A failed next page marks load-more as failed on the list. A failed reload shows the
        // message as a toast instead.
        if (!refreshing)
            swipeRefresh.loadMoreFailed();
        else
            ToastUtil.show(getContext(), error);
    }

    public void showCoupons(List<Coupon> data, boolean end) {
        // An empty result shows the empty-state view and leaves the adapter untouched. When end is
        // set, load-more is marked as ended; otherwise it is marked complete.
        if (data.size() == 0) {
            pageStateLayout.showEmpty(R.string.coupon_empty_tip, R.drawable.ic_coupon_empty);
        } else {
            pageStateLayout.showContent();
            adapter.setCoupons(data);
        }
        if (end)
            swipeRefresh.loadMoreEnd();
        else
            swipeRefresh.loadMoreComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }
}
