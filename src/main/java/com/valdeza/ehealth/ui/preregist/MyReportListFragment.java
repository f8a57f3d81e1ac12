/*
 * Shows the current user's pre-registration reports in a swipe-to-refresh list. The first load and
 * pull-to-refresh both ask PreRegistPresenter for the list with status 0. The answer comes back
 * asynchronously as a PreRegistListEvent, which fills the adapter and switches pageStateLayout
 * between content, empty and error. Tapping a row either opens a chat with that report's user or
 * opens the report's detail page.
 */
package com.valdeza.ehealth.ui.preregist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PreRegistListEvent;
import com.valdeza.ehealth.model.entity.PreRegistBase;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PreRegistAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class MyReportListFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    PreRegistAdapter adapter;
    List<PreRegistBase> dataList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public String getTitle() {
        return "我的诊后报到";
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Every use of the inherited presenter in this class casts it to PreRegistPresenter, which is
     * the type this factory builds.
     */
    public PreRegistPresenter newPresenter(){
        return new PreRegistPresenter();
    }

    @Override
    public void initViews() {
        // Pull-to-refresh repeats the same status-0 request as loadData; the spinner is stopped in
        // onEvent, not here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((PreRegistPresenter)presenter).loadPreRegistList(0L);
            }
        });
        adapter = new PreRegistAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getActivity(), R.dimen.divider, 0));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // The adapter reports which child view was tapped. The send-message button starts
                // a C2C chat keyed by the report's userId as a string, and any other view in the
                // row opens PreRegistDetailFragment with the report's perId.
                PreRegistBase preRegistBase = adapter.getPreRegist(position);
                if (view.getId() == R.id.tv_send_msg){
                    // 打开对话页面
                    ChatActivity.startWithSysType(getContext(), String.valueOf(preRegistBase.userId), TIMConversationType.C2C, 1003105L);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("perId", preRegistBase.perId);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PreRegistDetailFragment.class.getName(), bundle);
                }

            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        ((PreRegistPresenter)presenter).loadPreRegistList(0L);
    }

    @Subscribe
    public void onEvent(PreRegistListEvent event){

        // The spinner is cleared for every event type, so a failed refresh also stops spinning.
        refreshLayout.setRefreshing(false);
        switch (event.eventType){
            case 1000:
                // The event's list replaces dataList outright and may be null; a null or empty
                // list shows the empty state and leaves the adapter's previous rows in place.
                dataList = event.dataList;
                if (dataList != null && dataList.size() > 0){
                    adapter.setPreRegists(dataList);
                    adapter.notifyDataSetChanged();
                    pageStateLayout.showContent();
                }else {
                    pageStateLayout.showEmpty();
                }
                break;

            case 1001:
                // Types other than 1000 and 1001 fall through with only the spinner cleared.
                showError(event);
                break;
        }
    }

}
