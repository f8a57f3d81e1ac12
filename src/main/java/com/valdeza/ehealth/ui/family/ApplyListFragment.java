/*
 * Lists ApplyInfo applications in a pull-to-refresh list with paging and lets the user agree to or
 * refuse each one. Pull-to-refresh and load-more both call requestApplyList, and the refreshing
 * flag tells ApplyPresenter whether a fresh first page or the next page is wanted. Results come
 * back as ApplyListEvent and ApplyOpEvent, and both handlers drop events from any other presenter.
 * Agreeing submits at once with op code 1; refusing first collects a reason in a CancelSignDialog
 * and submits with -1.
 */
package com.valdeza.ehealth.ui.family;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ApplyListEvent;
import com.valdeza.ehealth.event.ApplyOpEvent;
import com.valdeza.ehealth.model.entity.family.ApplyInfo;
import com.valdeza.ehealth.ui.adapter.ApplyInfoAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.ApplyPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.dialog.CancelSignDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ApplyListFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;

    ApplyInfoAdapter adapter;
    /**
     * True for the first load and for pull-to-refresh, false for load-more. It must be set before
     * each request because loadApplies and onErrorMessage both read it.
     */
    boolean refreshing = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.new_friend);
    }

    public ApplyPresenter newPresenter() {
        return new ApplyPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                requestApplyList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                requestApplyList();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));

        adapter = new ApplyInfoAdapter();
        // The ApplyInfoAdapter is wrapped with the refresh layout in a LoadMoreAdapter, and the
        // wrapper is what the list displays.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
                // The id of the clicked view tells the agree and refuse buttons apart inside a
                // row; clicks anywhere else in the row do nothing.
                final ApplyInfo file = adapter.getApplyInfo(position);
                if (v.getId() == R.id.tv_agree) {
                    submitApplyOp(file.applyType, file.applyId, 1L, null);
                } else if (v.getId() == R.id.tv_refuse) {
                    showRefuseDialog(file.applyType, file.applyId, -1L);
                }
            }
        });

        super.initViews();
    }

    /**
     * The dismiss listener runs on every dismissal, but the op is submitted only when
     * isConfirmed() is true, so cancelling sends nothing.
     */
    private void showRefuseDialog(final long applyType, final long applyId, final long opCode) {
        final CancelSignDialog dialog = new CancelSignDialog(getContext(), R.string.please_input_refuse_reason);
        dialog.showAtBottom();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                String reason = dialog.getReason();
                if (!dialog.isConfirmed()) return;

                submitApplyOp(applyType, applyId, opCode, reason);
            }
        });
    }

    private void submitApplyOp(final long applyType, final long applyId, final long opCode, final String reason) {
        // Loading shown here is hidden in onEvent(ApplyOpEvent) whatever the result.
        showLoading();
        ((ApplyPresenter) presenter).applyOp(applyType, applyId, opCode, reason);
    }

    @Override
    public void loadData() {
        // The initial load counts as a refresh and uses the full-page loading state instead of the
        // pull spinner.
        this.refreshing = true;
        pageStateLayout.showLoading();
        requestApplyList();
    }

    private void requestApplyList() {
        ((ApplyPresenter) presenter).loadApplies(refreshing);
    }

    @Subscribe
    public void onEvent(ApplyOpEvent event) {
        // Events posted for another presenter instance are ignored, so only this page's own
        // requests are handled.
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.op_success);
                // On success the list is only redrawn; it is not fetched again.
                adapter.notifyDataSetChanged();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ApplyListEvent event) {
        if (event.presenter != presenter) return;
        // The pull spinner is stopped for both success and error.
        refreshLayout.setRefreshing(false);

        switch (event.eventType) {
            case 1000:
                showApplyList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // Errors during load-more only mark the footer as failed, while refresh errors are shown
        // as a toast.
        if (!refreshing) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.showText(getContext(), message);
        }
    }

    public void showApplyList(List<ApplyInfo> dataList, boolean end) {
        // An empty result switches to the empty state and leaves the adapter's data untouched;
        // otherwise the list is handed to the adapter.
        if (dataList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setApplyList(dataList);
        }

        // end selects loadMoreEnd, which marks the last page; otherwise loadMoreComplete.
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }
}
