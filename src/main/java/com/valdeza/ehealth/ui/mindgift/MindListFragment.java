/*
 * Shows a paged list of gift records: either those for the expert stored in ISATApplication or,
 * when none is stored, the list from refreshMinds. Pull-to-refresh and load-more both call
 * requestMindList with isRefresh set to match, and MindListEvent answers from this fragment's
 * presenter fill the GiftAdapter. Tapping an avatar opens that doctor's detail page. Tapping a
 * gift picture opens GiftSendFragment preset with the same gift type, amount and doctor.
 */
package com.valdeza.ehealth.ui.mindgift;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MindListEvent;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.adapter.GiftAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MindPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

// 送了的心意
public class MindListFragment extends BaseFragment{

    // data
    DoctorDetail doctor;

    // views
    CommonSwipeRefreshLayout refreshLayout;

    // adapter
    GiftAdapter adapter;

    /**
     * Passed to the presenter: true for loadData and pull-to-refresh, false for load-more.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_send_mind);
    }

    public MindPresenter newPresenter() {
        return new MindPresenter();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        isRefresh = true;
        // Read again on every loadData, so a change to the stored expert applies on the next load.
        doctor = ISATApplication.getExpertDetail();
        requestMindList();
    }

    public void requestMindList() {
        // With a stored expert, records are loaded by its userId; otherwise refreshMinds gets the
        // same paging flag.
        if (doctor != null)
            ((MindPresenter)presenter).loadMindList(doctor.userId, isRefresh);
        else
            ((MindPresenter)presenter).refreshMinds(isRefresh);
    }

    @Override
    public void initViews() {

        adapter = new GiftAdapter();

        // refresh
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestMindList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestMindList();
            }
        });

        // 处理头像点击
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View childView, int childPos) {
                // Only avatar taps act here; the doctor id comes from the tapped record.
                if (childView.getId() == R.id.iv_ava) {
                    PerMindInfo info = adapter.getMindInfo(childPos);
                    ActivityLauncher.openDoctorDetailDefault(MindListFragment.this.getContext(), info.drId);
                }
            }
        });

        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);

        // The avatar listener set above is read back before it is replaced, so the wrapper below
        // forwards every tap to it. The order of these two calls therefore matters.
        final BaseRecyclerAdapter.OnItemClickListener avatarListener = adapter.itemClickListener;
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View childView, int childPos) {
                avatarListener.onItemClick(viewHolder, childView, childPos);
                // The bundle uses the keys GiftSendFragment.onCreate reads, so the send screen
                // opens with this gift's type and amount preselected.
                if (childView.getId() == R.id.iv_gift_pic) {
                    PerMindInfo info = adapter.getMindInfo(childPos);
                    Bundle bundle = new Bundle();
                    bundle.putLong("mindType", info.mindType);
                    bundle.putString("mindMoney", info.mindMoney);
                    bundle.putLong("drId", info.drId);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), GiftSendFragment.class.getName(), bundle);
                }
            }
        });

        super.initViews();
    }

    @Subscribe
    public void onEvent(MindListEvent event) {
        if (event.presenter != presenter)
            return;
        // Stops the refresh spinner on both success and error.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showMindList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    public void showMindList(List<PerMindInfo> dataList, boolean end) {
        // An empty page shows the empty state and leaves the adapter's earlier items as they were;
        // the end flag is still applied below.
        if (dataList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setMindInfos(dataList);
        }

        // end switches the footer to its final state; otherwise the current load-more is marked
        // complete.
        if (end)
            refreshLayout.loadMoreEnd();
        else
            refreshLayout.loadMoreComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }
}
