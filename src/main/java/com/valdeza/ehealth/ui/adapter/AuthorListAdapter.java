/*
 * Fills a single-layout recycler list from a list of AuthorInfo, showing each author's resized
 * photo, name, description and formatted timeFans value, while setAuthors replaces the list and
 * refreshes every row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;

import java.util.List;

public class AuthorListAdapter extends BaseRecyclerAdapter {
    List<AuthorInfo> authors;
    public void setAuthors(List<AuthorInfo> authors) {
        this.authors = authors;
        notifyDataSetChanged();
    }



    /**
     * The photo request uses the avatar from AvatarRes.getDocAvatar(0, false) as both its loading
     * and its error image, and timeFans is formatted with the pattern yyyy-MM-dd HH:mm:ss.
     */
    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        AuthorInfo authorInfo = getAuthor(position);
        ImageView ivHealthIcon = holder.getView(R.id.iv_health_icon);
        int docAvatar = AvatarRes.getDocAvatar(0, false);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), ivHealthIcon, Uri.parse(authorInfo.getPhotoUrl()), true, docAvatar, docAvatar);
        holder.setText(R.id.tv_health_name, authorInfo.authorName);
        holder.setText(R.id.tv_desc, authorInfo.desp);
        holder.setText(R.id.tv_time, DateUtil.formatTime(authorInfo.timeFans, true, "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public int getItemCount() {
        // A null list, as before setAuthors runs, counts as zero rows.
        return authors == null ? 0 : authors.size();
    }
    public AuthorInfo getAuthor(int position){
        return authors.get(position);
    }
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_news_number;
    }
}
