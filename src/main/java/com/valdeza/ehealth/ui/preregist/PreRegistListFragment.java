/*
 * Lists pre-registration reports for one status, taken from the "status" argument or from a
 * category's cateType. The list is requested in onResume, on pull-to-refresh and on error retry,
 * while loadData only shows the loading state. Results arrive as PreRegistListEvent. Because
 * several instances can listen at once, each instance keeps only events that carry its own
 * presenter. After a successful load, the fragment posts a TabFragEvent with its category and the
 * row count.
 */
package com.valdeza.ehealth.ui.preregist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PreRegistListEvent;
import com.valdeza.ehealth.event.TabFragEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.PreRegistBase;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DocReportAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class PreRegistListFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    DocReportAdapter adapter;
    /**
     * Sent with every list request; it stays 0 unless the arguments set it.
     */
    long status;
    Category category;

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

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
            status = bundle.getLong("status");
            category = bundle.getParcelable("category");
            // A cateType that parses as a long overrides the "status" argument; for example, "2"
            // gives status 2. A null or non-numeric type throws, and the catch keeps the bundle's
            // value.
            if (category != null) {
                String type = category.getCateType();
                try {
                    status = Long.valueOf(type);
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public void initViews() {
        adapter = new DocReportAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPreRegistList();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // The action button opens a chat with the report's userId through
                // ActivityLauncher; any other view in the row opens PreRegistDetailFragment with
                // the report's perId.
                PreRegistBase preRegistBase = adapter.getReport(position);
                if (view.getId() == R.id.tv_action){
                    ActivityLauncher.openChat(getContext(), preRegistBase.userId);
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
        // No request is made here. The first fetch comes from onResume, which refetches every time
        // the fragment resumes.
        pageStateLayout.showLoading();
    }

    @Override
    public void onErrorClick() {
        // Error retry shows the loading state again before repeating the same status request.
        pageStateLayout.showLoading();
        requestPreRegistList();
    }

    public void requestPreRegistList(){
        ((PreRegistPresenter) presenter).loadPreRegistList(status);
    }

    public PreRegistPresenter newPresenter() {
        return new PreRegistPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestPreRegistList();
    }

    @Subscribe
    public void onEvent(PreRegistListEvent event){
        // 列表需要刷新
        if (event.eventType == 1002){
            // Type 1002 reloads this instance's list whichever presenter posted it, and it leaves
            // the spinner and page state alone.
            requestPreRegistList();
            return;
        }
        // Other types are handled only when they come from this fragment's own presenter, so
        // results requested by another instance do not overwrite this list.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType){
            case 1000:
                List<PreRegistBase> preRegistBaseList = event.dataList;
                // A null or empty result shows the empty state and leaves the old rows in the
                // adapter.
                if (preRegistBaseList != null && preRegistBaseList.size() > 0){
                    pageStateLayout.showContent();
                    adapter.setReports(preRegistBaseList);
                    adapter.notifyDataSetChanged();
                }else {
                    pageStateLayout.showEmpty();
                }
                // Posted for filled and empty results alike, with a count of 0 when the list is
                // null; it is not posted on failure.
                EventBus.getDefault().post(new TabFragEvent(category, preRegistBaseList != null? preRegistBaseList.size() : 0));
                break;

            case 1001:
                showError(event);
                break;
        }
    }

}
