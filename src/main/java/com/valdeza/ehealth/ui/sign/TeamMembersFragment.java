/*
 * Read-only list of team members taken from the "userList" argument, with no presenter, no refresh
 * and no paging. Tapping a member opens a one-to-one C2C chat with that member through
 * ChatActivity.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.MemberAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.tencent.TIMConversationType;

import java.util.List;

/**
 * 团队成员页面
 */

public class TeamMembersFragment extends BaseFragment {
    CommonSwipeRefreshLayout memberList;
    MemberAdapter memberAdapter;
    List<UserInfo> members;

    @Override
    public BasePresenter createPresenter() {
        // Nothing here requests data, so no presenter is created.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments members stays null and is handed to the adapter as is.
            members = bundle.getParcelableArrayList("userList");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.team_members);
    }

    @Override
    public void initViews() {
        memberList = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is disabled because the list is fixed to the argument data.
        memberList.setEnabled(false);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        memberList.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_10));
        memberAdapter = new MemberAdapter(members, true);
        memberAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemHolder, View v, int position) {
                UserInfo item = memberAdapter.getItem(position);
                // The numeric user id is turned into a string to serve as the chat peer id. The
                // fixed last argument is passed through unchanged.
                ChatActivity.startWithSysType(getContext(), String.valueOf(item.getUserId()), TIMConversationType.C2C,
                        1003105L);
            }
        });
        LoadMoreAdapter adapter = new LoadMoreAdapter(memberAdapter, memberList);
        memberList.setAdapter(adapter);
        // Marking the load as ended right after attaching means the footer never asks for more
        // items.
        adapter.setLoadEnd();
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }
}
