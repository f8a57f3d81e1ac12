/*
 * Shows a paged list of organisations requested with the user's location. Refresh and load-more
 * set isRefresh and call requestList, which sends the cached coordinates to OrgPresenter;
 * OrgListEvent results from this fragment's own presenter are drawn by showList. Tapping a row
 * opens TeamListFragment with a sign flag and that organisation.
 */
package com.valdeza.ehealth.ui.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OrgListEvent;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.HospitalAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.sign.TeamListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrgPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OrgListFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;

    HospitalAdapter adapter;
    /**
     * True for a refresh and false for a next page; onErrorMessage reads it to choose how to
     * report a failure.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.org);
    }

    public OrgPresenter newPresenter() {
        return new OrgPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(
                R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter = new HospitalAdapter(false);
        LoadMoreAdapter loadAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from the first page, while the load-more listener below asks for
                // the next one.
                isRefresh = true;
                requestList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestList();
            }
        });
        refreshLayout.setAdapter(loadAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                OrgInfo orgInfo = adapter.getOrg(position);
                Bundle bundle = new Bundle();
                // TeamListFragment receives the sign flag and the tapped OrgInfo through this
                // bundle.
                bundle.putBoolean("sign", true);
                bundle.putParcelable("orgInfo", orgInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamListFragment.class.getName(), bundle);
            }
        });
        super.initViews();
    }


    @Override
    public void loadData() {
        // First load shows the full-page loader and then requests page one.
        isRefresh = true;
        pageStateLayout.showLoading();
        requestList();
    }


    public void requestList() {
        // Without a cached location the request still goes out, with 0 for both latitude and
        // longitude.
        double lat = 0;
        double lng = 0;
        AMapLocation location = ISATApplication.getInstance().getLocation();
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        ((OrgPresenter) presenter).loadSignOrgs(isRefresh, lat, lng);
    }

    @Subscribe
    public void onEvent(OrgListEvent event) {
        // Events raised by any other presenter are skipped, so other lists' results never land
        // here.
        if (event.presenter != presenter) {
            return;
        }
        // Every handled event stops the pull spinner; 1000 draws a page and 1001 shows the error
        // with the second argument true.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showList(event.orgList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }


    @Override
    public void onErrorMessage(String msg) {
        // A failed next page marks the footer as failed and keeps the rows; a failed refresh is
        // only shown as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), msg);
        }
    }

    public void showList(List<OrgInfo> list, boolean isEnd) {
        // An empty result shows the empty state without touching the adapter; isEnd then stops the
        // footer offering more pages or readies it for the next one.
        if (list.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setOrgs(list);
        }
        if (isEnd) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }
}
