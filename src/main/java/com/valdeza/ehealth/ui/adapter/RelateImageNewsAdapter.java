/*
 * Shows a news list in which each row has a title, a source, a publish time, a picture count and
 * one image. The title turns gray for news whose view flag is set. Each image view is resized to
 * the width and height computed once in the constructor.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.ResInfo;
import com.valdeza.ehealth.util.LayoutSizes;

import java.util.List;

/**
 * 新闻列表
 */
public class RelateImageNewsAdapter extends BaseRecyclerAdapter {
    List<News> newsList;
    int imageWidth;
    int imageHeight;

    /**
     * Stores the given list itself; this class has no setter, so the list can only be given here.
     */
    public RelateImageNewsAdapter(List<News> newsList) {
        this.newsList = newsList;
        imageWidth = LayoutSizes.getDoubleColumnWidth();
        imageHeight = LayoutSizes.getSmallImageWidth();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        News news = getNews(position);
        holder.setText(R.id.tv_title, news.title + "\n\n");
        holder.setTextColorRes(R.id.tv_title, news.view ? R.color.gray : R.color.black);
        holder.setText(R.id.tv_news_source, news.getSrcName());

        holder.setText(R.id.tv_news_time, news.getPubTime(true));
        // The count is the size of the resource list for one type, and the image comes from the
        // list for another type; only the first image resource of that list is loaded.
        holder.setText(R.id.tv_pic_num, news.getResList(1004100203L).size() + "图");
        List<ResInfo> infoList = news.getResList(1004100201L);
        ImageView ivImg = (ImageView) holder.getView(R.id.iv_image);
        // Params are set on each bind, so every row's image has the same fixed size.
        ivImg.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
        ivImg.setBackgroundResource(R.color.common_bg);
        // The image view is cleared below when there is no image, so a recycled row does not keep
        // whatever image it showed before.
        if (infoList != null && infoList.size() >= 1) {
            // 新闻列表固定显示一张图
            ResInfo info = infoList.get(0);
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivImg, Uri.parse(info.getImgUrl()), true, true, R.color.common_bg, R.color.common_bg);
        } else {
            ivImg.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    public News getNews(int position) {
        return newsList.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_relate_image_news;
    }
}
