/*
 * Lists plan users with an avatar, a name and a plan name, coloring matches of the search keyword
 * in both texts. setUsers swaps in a list and a keyword together, and clearUsers empties that
 * list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.document.PlanUser;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.util.List;

/**
 * 签约人适配器
 */
public class PlanUserAdapter extends BaseRecyclerAdapter {
    private List<PlanUser> users;
    private String keyword;
    /**
     * Resolved once from the app's primary color when the adapter is created.
     */
    private int highlightColor = ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);

    /**
     * Stores the list itself, so clearUsers later empties the caller's list too.
     */
    public void setUsers(List<PlanUser> users, String keyword) {
        this.users = users;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PlanUser planUser = getUser(position);
        ImageView ivAva = (ImageView) holder.getView(R.id.iv_ava);
        UserInfo userInfo = planUser.basUserObj;
        int avatarRes = AvatarRes.getAvatarByType(userInfo.gender, 1003104L);
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), ivAva, Uri.parse(userInfo.getPhotoUrl()), true, avatarRes, avatarRes);
        holder.setText(R.id.tv_name, KeywordHighlighter.highlightKeyword(highlightColor, userInfo.getDocName(), keyword));
        holder.setText(R.id.tv_plan_name, KeywordHighlighter.highlightKeyword(highlightColor, planUser.planName, keyword));
    }

    public PlanUser getUser(int position) {
        return users.get(position);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_plan_user;
    }

    public void clearUsers() {
        // Does nothing when there is no list or it is already empty, so no refresh is posted in
        // that case.
        if (getItemCount() > 0) {
            users.clear();
            notifyDataSetChanged();
        }
    }
}
