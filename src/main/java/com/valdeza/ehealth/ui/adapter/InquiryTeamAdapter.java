/*
 * Lists sign teams, each row showing the team name, a status text and colour from
 * ServiceStatusUtils, and a horizontal nested list of the team's members. Tapping a member opens a
 * one-to-one chat with that user through ChatActivity. setTeams replaces the list and refreshes
 * all rows.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.InquiryTeam;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.tencent.TIMConversationType;

import java.util.List;

public class InquiryTeamAdapter extends BaseRecyclerAdapter{
    List<InquiryTeam> teams;

    public void setTeams(List<InquiryTeam> teams) {
        this.teams = teams;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, int position) {
        final Context context = holder.getItemView().getContext();
        InquiryTeam signTeam = getItem(position);
        final TeamInfo team = signTeam.teamObj;

        holder.setText(R.id.tv_team_name, team.getTeamName());
        holder.setText(R.id.tv_status, ServiceStatusUtils.getSignStatusText(signTeam.status, 0L));
        holder.setTextColorRes(R.id.tv_status, ServiceStatusUtils.getSignStatusColorRes(signTeam.status, 0L));

        RecyclerView recyclerView = holder.getView(R.id.recycler);
        // The tag records that the divider was already added. Without it, each bind of a reused
        // row would stack one more decoration.
        if (recyclerView.getTag() == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, context, R.dimen.divider_20));
            recyclerView.setTag(Boolean.TRUE);
        }
        // A new layout manager and MemberAdapter are created on every bind, replacing those from
        // the row's previous bind.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        final MemberAdapter memberAdapter = new MemberAdapter(true);
        memberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The position belongs to the member list, so the user is read from memberAdapter
                // and not from teams.
                UserInfo user = memberAdapter.getItem(position);
                // The user id is turned into a string to serve as the chat peer id.
                ChatActivity.startWithSysType(context, String.valueOf(user.userId), TIMConversationType.C2C, 1003105L);

            }
        });
        memberAdapter.setUsers(team.userList);
        recyclerView.setAdapter(memberAdapter);
    }

    @Override
    public int getItemCount() {
        return teams == null ? 0 : teams.size();
    }

    public InquiryTeam getItem(int position){
        return teams.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sign_team_status;
    }
}
