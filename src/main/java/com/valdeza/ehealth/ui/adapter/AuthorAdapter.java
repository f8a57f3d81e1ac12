/*
 * Binds a list of AuthorInfo records to grid cells. Each cell shows the author's name and
 * description and gets a fixed width with a height one and a half times that width. The author's
 * photo is loaded with a doctor avatar as the fallback.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;

public class AuthorAdapter extends BaseRecyclerAdapter {
    /**
     * Cell width in pixels, set by the caller. bindItem also derives the cell height from it.
     */
    int itemWidth;
    List<AuthorInfo> authors;

    public AuthorAdapter(int itemWidth,List<AuthorInfo> authors){
        this.itemWidth = itemWidth;
        this.authors = authors;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_health_number_gird;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int i) {
        AuthorInfo authorInfo = getAuthor(i);
        commonViewHolder.setText(R.id.tv_health_name,authorInfo.authorName);
        commonViewHolder.setText(R.id.tv_desc,authorInfo.desp);

        // The layout's root view must be a LinearLayout, or this cast fails.
        LinearLayout group = (LinearLayout) commonViewHolder.getItemView();

        group.getLayoutParams().width = itemWidth;
        // The height is 1.5 times the width, rounded; for example, a width of 200 gives a height
        // of 300.
        group.getLayoutParams().height = Math.round(itemWidth * 1.5F);
        ImageView imageView = (ImageView) commonViewHolder.getView(R.id.iv_health_icon);

        // The same drawable is used as both the placeholder and the error image.
        int defaultRes = AvatarRes.getDocAvatar(0, false);
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), imageView, Uri.parse(authorInfo.getPhotoUrl()), true, true, defaultRes, defaultRes);
    }


    @Override
    public int getItemCount() {
        return authors==null?0:authors.size();
    }

    public AuthorInfo getAuthor(int position){
        return authors.get(position);
    }

}
