/*
 * Lists tags and groups with check boxes so the item identified by newsId can be forwarded to the
 * checked accounts. loadData puts the page into its loading state and requests the tags and
 * groups; pull-to-refresh repeats the same request. The TagAndGroupEvent answer fills the
 * ChoseableAdapter. The confirm menu action reads the checked accounts and calls shareToAccounts,
 * and the ImShareEvent answer either shows an icon toast and navigates back or shows the error as
 * a toast.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.TagAndGroupEvent;
import com.valdeza.ehealth.ui.adapter.ChoseableAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IconToastUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 转发列表
 */

public class ShareListFragment extends BaseFragment {

    CommonSwipeRefreshLayout swipeRefreshLayout;

    ChoseableAdapter adapter;
    /**
     * Taken from the "newsId" argument; getLong gives 0 when it is absent.
     */
    long newsId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            newsId = data.getLong("newsId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.mark_and_group);
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public void onCommitAction() {
        // With nothing checked, a toast is shown and no request is made.
        List imAccounts = adapter.getCheckedAccounts();
        if (imAccounts.size() == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_contact);
            return;
        }
        showLoading();
        ((ContactPresenter) presenter).shareToAccounts(newsId, new ArrayList(imAccounts));
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing reloads the whole list with the same call as the first load.
                refreshData();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        swipeRefreshLayout.setLayoutManager(layoutManager);
        swipeRefreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(),
                R.dimen.divider, R.dimen.divider_16));

        adapter = new ChoseableAdapter();

        // The adapter is wrapped for load-more support, but loading more is disabled because one
        // call returns the whole list.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, swipeRefreshLayout);
        swipeRefreshLayout.setAdapter(loadMoreAdapter);
        loadMoreAdapter.disableLoadMore();

        super.initViews();
    }

    @Override
    public void loadData() {
        // The page-level loading state is replaced by content only on a successful answer.
        pageStateLayout.showLoading();
        refreshData();
    }

    public void refreshData() {
        ((ContactPresenter) presenter).loadTagsAndGroups();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_confirm;
    }

    @Subscribe
    public void onEvent(TagAndGroupEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner stops for both success and failure.
        swipeRefreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                pageStateLayout.showContent();
                adapter.setItems(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                IconToastUtil.show(getContext(), R.string.send_success, R.drawable
                        .ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                // The error text built by ActivityLauncher.getErrorMessage is shown as a toast,
                // and the page stays open.
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }
}
