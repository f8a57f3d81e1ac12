/*
 * Shows a paged, pull-to-refresh list of evaluations, in one of two modes set by the arguments
 * read in onCreate: by docId when servId is zero, or by a single nonzero servId. The mode decides
 * the title, the presenter call and the adapter setter. Both the swipe and load-more listeners set
 * the shared isRefresh flag before calling requestEvaluations, so a later error can tell which
 * kind of request failed. Results come back as OrderEvaluatedEvent bus events, filtered to this
 * fragment's own presenter, and drive the page state and the load-more footer.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OrderEvaluatedEvent;
import com.valdeza.ehealth.model.entity.Evaluated;
import com.valdeza.ehealth.model.entity.order.Draw;
import com.valdeza.ehealth.ui.adapter.EvaluatedAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderEvaluatedPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class EvaluationListFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;
    EvaluatedAdapter evaluationAdapter;
    /**
     * True for the first load or a pull-to-refresh, false for a load-more page. It is set before
     * every request and read by onErrorMessage to choose between failing the footer and showing a
     * toast.
     */
    boolean isRefresh = true;
    long docId;
    /**
     * Only used in docId mode, where it is handed to the adapter along with each page of
     * evaluations.
     */
    List<Draw> drawList;

    /**
     * Zero, which is also its value when no arguments are given, selects docId mode; any other
     * value selects service mode.
     */
    long servId; // 服务id
    String title;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            docId = arguments.getLong("docId");
            drawList = arguments.getParcelableArrayList("drawList");
            servId = arguments.getLong("servId");
            title= arguments.getString("title");
        }
    }

    @Override
    public String getTitle() {
        // A nonzero servId shows the title argument, which is null if that argument was missing.
        // Otherwise the string resource is used.
        if(servId!=0){
            return title;
        }
        return getString(R.string.all_eva);
    }

    public OrderEvaluatedPresenter newPresenter() {
        return new OrderEvaluatedPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(manager);
        // The second flag tells the adapter whether it is in service mode.
        evaluationAdapter = new EvaluatedAdapter(true,servId!=0);
        // The wrapper, not evaluationAdapter itself, is set on the list below. Data still goes
        // into evaluationAdapter, so the two must stay paired.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(evaluationAdapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestEvaluations();
            }
        });
        refreshLayout.setOnLoadMoreListener(
                new CommonSwipeRefreshLayout.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        isRefresh = false;
                        requestEvaluations();
                    }
                });
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // The full-page loading state is only shown for this initial load. A pull-to-refresh
        // relies on the swipe indicator instead.
        pageStateLayout.showLoading();
        requestEvaluations();
    }

    private void requestEvaluations() {
        // Uses the same zero test as getTitle. isRefresh is passed on so the presenter can tell a
        // fresh load from a next-page load.
        if(servId==0){
            ((OrderEvaluatedPresenter) presenter).loadEvaluations(docId, isRefresh);
        }else{
            ((OrderEvaluatedPresenter) presenter).loadServiceEvaluations(servId, isRefresh);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Subscribe
    public void onEvent(OrderEvaluatedEvent event) {
        // Compares presenter identity, so bus events answering other presenters' requests are
        // ignored here.
        if(event.presenter!=presenter){
            return;
        }
        // Stops the swipe indicator for every event type, success or error.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            // Type 1000 carries the page of data and 1001 goes to the shared error handler. Any
            // other type only stops the indicator.
            case 1000:
                showEvaluations(event.evaList, event.end, event.getAvgScore(), event.total);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public void showEvaluations(List<Evaluated> evaluations, boolean end, String avgScore, int total) {
        // An empty result shows the empty page and does not touch the adapter.
        if (evaluations.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            // docId mode also gives the adapter the average score, drawList and total; service
            // mode passes only the list.
            if(servId==0){
                evaluationAdapter.setData(evaluations, avgScore, drawList, total);
            }else{
                evaluationAdapter.setEvaluateds(evaluations);
            }
        }
        // end picks the footer state: no more pages, or ready for the next load-more.
        if (end) { // true . 到底了
            refreshLayout.noMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more marks the footer as failed. A failed first load or refresh shows the
        // message as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        } else {
            ToastUtil.showText(getContext(), message);
        }
    }
}
