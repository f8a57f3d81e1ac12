/*
 * Lists team members with an avatar, name, a captain label and, in one mode, a type name. The
 * layout depends on the constructor flags: compact wins over withTypeName, and otherwise the plain
 * member layout is used. setUsers sorts the given list in place by UserInfo's natural ordering,
 * while the two-argument constructor stores its list unsorted.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import java.util.Collections;
import java.util.List;

public class MemberAdapter extends BaseRecyclerAdapter {
    List<UserInfo> users;
    boolean compact = false;
    boolean withTypeName;

    public MemberAdapter() {
    }

    public MemberAdapter(List<UserInfo> users, boolean withTypeName) {
        this.users = users;
        this.withTypeName = withTypeName;
    }

    public MemberAdapter(boolean compact) {
        this.compact = compact;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
        // Sorting mutates the caller's list; a null list skips sorting and gives zero rows.
        if (users != null) {
            Collections.sort(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        if (compact) {
            return R.layout.list_item_member_2;
        }
        if (withTypeName) {
            return R.layout.list_item_member1;
        }
        return R.layout.list_item_member;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int i) {
        UserInfo userInfo = getItem(i);
        ImageView iv_ava = (ImageView) holder.getView(R.id.iv_ava);

        // The placeholder is chosen from the gender and used both while loading and when loading
        // fails.
        int placeholder = AvatarRes.getDocAvatar(userInfo.gender, true);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), iv_ava,
                Uri.parse(userInfo.getPhotoUrl()), true, placeholder, placeholder);
        holder.setText(R.id.tv_name, userInfo.getDocName());
        // teamUserType 1 shows the captain label; for other types compact rows use GONE to
        // collapse the space, while the others use INVISIBLE so the space is kept.
        if (userInfo.teamUserType == 1) {
            holder.setText(R.id.tv_user_type, ISATApplication.getInstance().getString(R.string.captain));
            holder.getView(R.id.tv_user_type).setVisibility(View.VISIBLE);
        } else {
            if (compact) {
                holder.getView(R.id.tv_user_type).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_user_type).setVisibility(View.INVISIBLE);
            }
        }
        // The type name is bound only when withTypeName is true, the same flag that selects
        // list_item_member1.
        if (withTypeName) {
            holder.setText(R.id.tv_type_name, ServiceStatusUtils.getDoctorTypeName(userInfo.teamUserType));
        }


    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public UserInfo getItem(int position) {
        return users.get(position);
    }
}
