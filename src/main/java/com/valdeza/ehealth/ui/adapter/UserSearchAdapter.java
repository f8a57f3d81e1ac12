/*
 * Shows users found by a search, optionally capped at maxCount rows. Each row loads the photo with
 * a fallback avatar chosen from gender and system type. It highlights the keyword in the name and
 * the organization and shows the department.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.util.List;

public class UserSearchAdapter extends BaseRecyclerAdapter {
    List<UserInfo> userList;
    String keyword;
    int primaryColor;
    /**
     * Zero, as left by the no-argument constructor, means no cap.
     */
    int maxCount;//显示数量
    public UserSearchAdapter(){
        this.primaryColor =ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);;
    }
    public UserSearchAdapter(int maxCount){
        this.maxCount = maxCount;
        this.primaryColor =ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);;
    }
    public void setData(List<UserInfo> userList,String keyword) {
        this.userList = userList;
        this.keyword = keyword;
        notifyDataSetChanged();
    }
    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Context context = holder.getItemView().getContext();
        UserInfo userInfo=getItem(position);
        // The UserInfo is kept on the row view so code holding only the view can read the bound
        // user.
        holder.getItemView().setTag(userInfo);
        ImageView iv = holder.getView(R.id.civ_photo);
        int avaRes= AvatarRes.getAvatarByType(userInfo.gender,userInfo.sysType);
        // avaRes is passed as both fallback drawables for the photo.
        ImageLoaderFactory.getInstance().displayImageResized(context,iv, Uri.parse(userInfo.getPhotoUrl()),true,avaRes,avaRes);
        String orgName = userInfo.orgNames;
        boolean showOrg = !TextUtils.isEmpty(orgName);
        // The organization block is hidden for an empty org name; it is set on every bind because
        // rows are recycled.
        holder.setVisible(R.id.ll_desc,showOrg);
        if (showOrg)
            holder.setText(R.id.tv_org, KeywordHighlighter.highlightKeyword(primaryColor,orgName,keyword));
        holder.setText(R.id.tv_depart,userInfo.departmentName);
        holder.setText(R.id.tv_name,KeywordHighlighter.highlightKeyword(primaryColor,userInfo.getDocName(),keyword));
    }

    @Override
    public int getItemCount() {
        if (userList==null)
            return 0;
        int size=userList.size();
        // Example: with maxCount 5, eight users give 5 rows and three users give 3; with maxCount
        // 0 all users are shown.
        if (maxCount>0){
            if (size<maxCount)
                return size;
            else
                return maxCount;
        }else {
            return size;
        }
    }
    public UserInfo getItem(int pos){
        return userList.get(pos);
    }
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_search_user;
    }
}
