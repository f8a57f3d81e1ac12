/*
 * Shows the groups of one category in a pull-to-refresh list and opens a group's chat on tap.
 * loadGroups asks GroupPresenter for the category's list, and the GroupListEvent from this
 * fragment's own presenter fills the adapter. The other event handlers keep the list in sync with
 * adds, deletes, updates and detail loads from any presenter. The create button opens
 * GroupAddFragment with a groupType derived from the category id. getGroups and getGroupIds let a
 * host read the list and the adapter's selection.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GroupAddEvent;
import com.valdeza.ehealth.event.GroupDeleteEvent;
import com.valdeza.ehealth.event.GroupDetailEvent;
import com.valdeza.ehealth.event.GroupListEvent;
import com.valdeza.ehealth.event.GroupUpdateEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.GroupAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.GroupPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.tencent.TIMConversationType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GroupListFragment extends BaseFragment implements View.OnClickListener{

    CommonSwipeRefreshLayout refreshLayout;
    GroupAdapter adapter;
    TextView createButton;

    /**
     * Stays 0 when no arguments are given; loadGroupList and the create button both use it.
     */
    long categoryId;//自己的分组id
    /**
     * True only when the category's cateType equals "share"; it is passed to GroupAdapter.
     */
    boolean isShareCategory = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_list;
    }
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist they must hold a "category" parcelable, because getId is called
            // on it without a null check.
            Category category = bundle.getParcelable("category");
            categoryId = category.getId();
            isShareCategory = category.getCateType() != null && category.getCateType().equals("share");
        }
    }

    public GroupPresenter newPresenter() {
        return new GroupPresenter();
    }

    @Override
    public void initViews() {
        createButton = (TextView)rootView.findViewById(R.id.tv_create);
        createButton.setOnClickListener(this);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider,R.dimen.divider_16));

        // Built in initViews, after onCreate has set isShareCategory from the arguments.
        adapter = new GroupAdapter(isShareCategory);

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Group group = adapter.getGroup(position);
                ChatActivity.startWithSysType(getContext(), group.groupId, TIMConversationType.Group,0);
            }
        });

        // The load-more footer is hidden because loadGroupList takes no page argument.
        loadMoreAdapter.hideLoadMore();
        super.initViews();
    }

    @Override
    public void loadData() {
        loadGroups();
    }
    private void loadGroups() {
        ((GroupPresenter)presenter).loadGroupList(categoryId);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // A category id of 0 becomes groupType 1, and any other id is used directly. For example,
        // category 2 gives groupType 2, which GroupAddFragment shows with ic_group_doc.
        bundle.putLong("groupType",categoryId == 0 ? 1 : categoryId);

        ActivityLauncher.startCommonPageWithBundle(getContext(), GroupAddFragment.class.getName(), bundle);
    }

    public List<String> getGroupIds() {
        return adapter.getSelectedGroupIds();
    }

    @Subscribe
    public void onEvent(GroupListEvent event) {
        if (event.presenter != presenter) return;
        // The refresh spinner stops on both outcomes, 1000 filling the adapter and 1001 showing
        // the error.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                adapter.setGroups(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }
    @Subscribe
    public void onEvent(GroupAddEvent event) {
        // No presenter filter here: any successful group creation, such as one from
        // GroupAddFragment, reloads the whole list.
        if (event.eventType != 1000) return;

        loadGroups();
    }

    @Subscribe
    public void onEvent(GroupDeleteEvent event) {
        if (event.eventType != 1000) return;

        // A deleted group is removed in place by id without reloading.
        adapter.removeGroup(event.groupId);
    }

    @Subscribe
    public void onEvent(RelationDelEvent event) {
        // Only successful relation deletions that name a group remove a row.
        if (event.eventType != 1000 || event.groupId == null) return;

        adapter.removeGroup(event.groupId);
    }

    @Subscribe
    public void onEvent(GroupUpdateEvent event) {
        // An updated group replaces its row in place; events without a group object are ignored.
        if (event.eventType != 1000) return;
        Group group = event.imGroupObj;
        if (group != null) adapter.updateGroup(group);
    }

    @Subscribe
    public void onEvent(GroupDetailEvent event) {
        if (event.eventType != 1000) return;

        Group group = event.imGroupObj;
        if (group != null) adapter.updateGroup(group);
    }
    public List<Group> getGroups() {
        // Returns null if called before initViews has created the adapter.
        return adapter != null ? adapter.getGroups() : null;
    }
}
