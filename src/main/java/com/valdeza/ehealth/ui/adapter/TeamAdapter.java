/*
 * Shows teams in one of two row layouts chosen by showUserInfo: a compact row with the name and
 * sign count, or a card with name, sign count, member names, description and an avatar.
 * buildUserSummary reduces the member list to three strings, which bindItem reads by index: joined
 * names, then photo URL, then gender of the member whose teamUserType is 1. In sign mode the count
 * label becomes a sign button that reports taps through the shared item click listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamAdapter extends BaseRecyclerAdapter{
    private List<TeamInfo> teams;

    /**
     * getLayoutRes and bindItem both read this flag, so it must not change between inflating and
     * binding a row.
     */
    private boolean showUserInfo = false;

    private boolean isSignMode = false;
    private int avatarPadding;

    public TeamAdapter(boolean isSignMode) {
        this.isSignMode = isSignMode;
        // 10 dp is converted to pixels once and used as the padding beside the more-arrow
        // drawable.
        this.avatarPadding = DensityUtil.dp2px(ISATApplication.getInstance(), 10.0F);
    }

    public void setTeams(List<TeamInfo> teams) {
        this.teams = teams;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return showUserInfo ? R.layout.layout_user_info_item : R.layout.list_item_team;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        TeamInfo team = getItem(position);
        if (showUserInfo){
            holder.setText(R.id.tv_left_name, team.getTeamName());
            TextView tvValue = holder.getView(R.id.tv_value);
            tvValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_userinfo_more, 0);
            tvValue.setCompoundDrawablePadding(avatarPadding);
            tvValue.setText(String.valueOf(team.getNumSign()));
        } else {
            // Index 0 holds the joined names, index 1 the photo URL and index 2 the gender, and
            // each is empty when nothing matched.
            List<String> members = buildUserSummary(team.userList);
            ImageView ivImg = holder.getView(R.id.iv_img);

            holder.setText(R.id.tv_team_name, team.getTeamName());
            holder.setText(R.id.tv_sign_num, team.getNumSign()+"人");
            holder.setText(R.id.tv_members, members.get(0));
            holder.setText(R.id.tv_des, team.getDesp());


            // Gender is empty when no member has teamUserType 1, and type then stays -1 for
            // AvatarRes.
            String gender = members.get(2);
            int type = -1;
            if (!TextUtils.isEmpty(gender)){
                type = Integer.valueOf(gender);
            }
            int resId = AvatarRes.getAvatarByType(type, 1003105L);

            // The photo URL may be empty. resId is used as both the placeholder and the error
            // image.
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivImg, Uri.parse(members.get(1)), true, true, resId, resId);

            if (isSignMode){
                // In sign mode this replaces the count text set above with the sign label.
                holder.setTextRes(R.id.tv_sign_num, R.string.sign);
                ((TextView)holder.getView(R.id.tv_sign_num)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.setOnClickListener(R.id.tv_sign_num, new FocusClickListener(itemClickListener, position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return teams == null ? 0 : teams.size();
    }

    public TeamInfo getItem(int position){
        return teams.get(position);
    }

    private List<String> buildUserSummary(List<UserInfo> users){
        List<String> summary = new ArrayList<String>();
        String members = "";
        String headPic = "";
        String gender = "";

        StringBuilder sb = new StringBuilder();
        if (users != null && users.size() > 0){
            // This sorts the caller's list in place by UserInfo's natural order, so the joined
            // names follow that order.
            Collections.sort(users);

            for (UserInfo user : users){
                sb.append(user.getDocName()+",");

                // If several members have teamUserType 1, the last one in sorted order supplies
                // the photo and gender.
                if (user.teamUserType == 1){
                    headPic = user.getPhotoUrl();
                    gender = String.valueOf(user.gender);
                }
            }
        }

        // The trailing comma is cut off, so names A and B build "A,B," and yield "A,B". No users
        // leave the summary empty.
        members = sb.length() > 0 ? sb.substring(0, sb.length() -1) : members;

        summary.add(members);
        summary.add(headPic);
        summary.add(gender);
        return summary;
    }
}
