/*
 * Shows the template library as a paged list with pull-to-refresh and load-more. Both gestures
 * call requestList, and the isRefresh flag they set is read later to tell whether a failure
 * belongs in the footer or in a toast. Results arrive as TempListEvent, filtered to this
 * fragment's presenter. Tapping a row opens TempDetailFragment with the chosen template.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TempCopyEvent;
import com.valdeza.ehealth.event.TempListEvent;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.TempAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FollowUpPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TempListFragment extends BaseFragment implements View.OnClickListener {

    TextView searchText;
    ImageView backButton;
    CommonSwipeRefreshLayout refreshLayout;

    TempAdapter adapter;

    /**
     * Starts true so that the first load from loadData asks for a fresh first page; each gesture
     * sets it before it requests.
     */
    boolean isRefresh = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_temp_list;
    }

    @Override
    public String getTitle() {
        return getString(R.string.follow_up_library);
    }

    @Override
    public BasePresenter createPresenter() {
        return newListPresenter();
    }

    public FollowUpPresenter newListPresenter() {
        return new FollowUpPresenter();
    }

    @Override
    public void initViews() {
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(com.valdeza.ehealth.R.color.line, getContext(), com.valdeza.ehealth.R.dimen.divider, 0));
        adapter = new TempAdapter(false);
        // Wraps the template adapter with a load-more footer tied to refreshLayout, which is why
        // refreshLayout receives loadMoreAdapter rather than adapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        refreshLayout.setAdapter(loadMoreAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Temp temp = adapter.getItem(position);
                Bundle args = new Bundle();
                args.putParcelable("temp", temp);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TempDetailFragment.class.getName(), args);
            }
        });

        super.initViews();
    }

    @Override
    public void loadData() {
        // showList later replaces this full-page loading state with either content or the empty
        // state.
        pageStateLayout.showLoading();
        requestList();
    }

    private void requestList() {
        ((FollowUpPresenter) presenter).requestTempList(isRefresh, 0L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                ActivityLauncher.startCommonPage(getContext(), TempSearchFragment.class.getName());
                break;

            case R.id.iv_back:
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(TempListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner stops on every response, whether it succeeds or fails.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showList(event.dataList, event.end);
                break;

            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String msg) {
        // A failed load-more shows an error in the footer and keeps the rows already loaded; a
        // failed refresh shows the message as a toast.
        if (!isRefresh) {
            refreshLayout.showLoadMoreError();
        } else {
            ToastHelper.showText(getContext(), msg);
        }
    }

    public void showList(List<Temp> tempList, boolean isEnd) {
        // An empty list switches the page to its empty state and leaves the adapter's rows as they
        // were.
        if (tempList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setTemps(tempList);
        }
        // isEnd switches the footer to its end state; otherwise the footer is marked complete,
        // ready for the next page.
        if (isEnd) {
            refreshLayout.setLoadMoreEnd();
        } else {
            refreshLayout.setLoadMoreComplete();
        }
    }

    @Subscribe
    public void onEvent(TempCopyEvent event) {
        // Unlike the TempListEvent handler, this one does not check the presenter, so a copy event
        // from any source closes this screen through onNavigationClick.
        switch (event.eventType) {
            case 1000:
                onNavigationClick();
                break;
        }
    }
}
