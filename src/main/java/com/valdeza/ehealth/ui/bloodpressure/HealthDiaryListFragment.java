/*
 * Shows a family member's health diary as a list grouped by day, with pull-to-refresh and
 * load-more paging. Both gestures and the first load go through fetchDiaries on a
 * HealthDiaryPresenter, and results come back as HealthDiaryListEvent objects to the subscribed
 * onEvent. The refreshing flag records which kind of load is running, and it decides how errors
 * are reported. Tapping an entry opens a text page or a detail page, and the add menu appears only
 * when editable.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.DayDiary;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DayDiaryAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ui.ColorDividerDecoration;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class HealthDiaryListFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    CommonSwipeRefreshLayout refreshLayout;

    DayDiaryAdapter adapter;

    /**
     * Must be set before each fetchDiaries call, which passes it to the presenter; onErrorMessage
     * also reads it to choose between a toast and a failed load-more footer.
     */
    boolean refreshing;

    long familyId;

    /**
     * Stays true when the arguments omit "editable"; it is forwarded to every page this fragment
     * opens.
     */
    boolean editable = true;

    @Override
    public String getTitle() {
        return getString(R.string.mine_health_diary);
    }

    @Override
    public HealthDiaryPresenter createPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 for a missing key, so familyId is 0 then.
            familyId = bundle.getLong("familyId");
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public void initViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));

        adapter = new DayDiaryAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Relies on the adapter having stored the HealthDiary as the clicked view's tag.
                HealthDiary diary = (HealthDiary) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("healthDiary", diary);
                bundle.putLong("familyId", familyId);
                bundle.putBoolean("editable", editable);

                // A diary with a null or empty recList opens DiaryTextFragment, and any other
                // opens DiaryDetailFragment, each with the same bundle.
                if(diary.recList == null || diary.recList.size() == 0)
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryTextFragment.class.getName(), bundle);
                else
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryDetailFragment.class.getName(), bundle);
            }
        });
        // Wraps the day adapter so the list has a load-more footer, which onEvent and
        // onErrorMessage later end, complete or fail.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);

        // Reads yearIndex from the presenter, so the presenter must already exist when initViews
        // runs.
        refreshLayout.addItemDecoration(new ColorDividerDecoration(getContext(), ((HealthDiaryPresenter) presenter).yearIndex));


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                fetchDiaries();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                fetchDiaries();
            }
        });
        super.initViews();
    }

    /**
     * The diary list and paging mode come from fields, so callers set refreshing first.
     */
    public void fetchDiaries() {
        ((HealthDiaryPresenter) presenter).loadDiaries(refreshing, 1000105101L, familyId, 0L);
    }

    @Override
    public void loadData() {
        refreshing = true;
        // The first load shows the page's loading state and counts as a refresh.
        pageStateLayout.showLoading();
        fetchDiaries();
    }

    @Subscribe
    public void onEvent(HealthDiaryListEvent event) {
        // Every event type stops the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                if (event.dataList.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                    int count = event.dataList.size();
                    // The selected position is the size of the event's data list; for example, 20
                    // entries give position 20.
                    adapter.setSelectedPosition(count);

                    // The rows come from the presenter's day grouping, not from event.dataList,
                    // which only decides between the empty and content states.
                    List<DayDiary> days = ((HealthDiaryPresenter) presenter).groupDiariesByDay();
                    adapter.setDays(days);
                }
                // With end set, the footer is marked as having no more pages; otherwise it is
                // completed so another page can be requested.
                if (event.end) {
                    refreshLayout.loadMoreEnd();
                } else {
                    refreshLayout.loadMoreComplete();
                }
                break;
            case 1001:
                showError(event, true);
                break;
            case 1002:
                // This event type triggers a reload from the start, handled like a refresh.
                refreshing = true;
                fetchDiaries();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_daily;
    }

    @Override
    public int getMenuId() {
        // Returns -1 when the diary is read-only, so no add menu is requested.
        if (!editable) return -1;
        return R.menu.add_menu;
    }

    @Override
    public void onCommitAction() {

        // Forwards this fragment's own arguments unchanged, so the add page gets the same familyId
        // and editable values.
        ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryAddFragment.class.getName(), getArguments());
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more marks the footer as failed, while a failed refresh or first load
        // shows the message as a toast.
        if (!refreshing) {
            refreshLayout.loadMoreFail();
        } else
            ToastUtil.show(getContext(), message);

    }
}
