/*
 * Shows a news feed in a recycler list, optionally headed by one author card. When author is set,
 * row 0 is that card with view type -1, and every later row maps to newsList at position minus
 * one; otherwise rows map one to one. Each news row's type is its newsStyle, which
 * getItemLayoutRes turns into a small, multi or large image layout that bindItem fills. Images of
 * resource type 1004100201 are loaded with common_bg as placeholder and error image.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.ResInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.LayoutSizes;

import java.util.List;

/**
 * 资讯列表 Adpater
 */
public class NewsListAdapter extends BaseRecyclerAdapter {
    List<News> newsList;
    AuthorInfo author;
    /**
     * Heights applied to each image of the three-image row and to the large image; both are read
     * from LayoutSizes when the adapter is created.
     */
    int smallImageSize = LayoutSizes.getNewsImageWidth();
    int largeImageHeight = LayoutSizes.getNewsTextWidth();

    public AuthorInfo getAuthor() {
        return author;
    }

    /**
     * Changes the header and shifts every news position, but does not refresh the list itself.
     */
    public void setAuthor(AuthorInfo author) {
        this.author = author;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (author != null && position == 0) {
            return -1;
        }
        return getNews(position).newsStyle;
    }

    /**
     * The offset of 1 applies only to rows after the header. For example, an author with three
     * news gives four rows, and position 2 reads newsList index 1.
     */
    private int getHeaderOffset(int position) {
        return (author != null && position != 0) ? 1 : 0;
    }

    public News getNews(int position) {
        return newsList.get(position - getHeaderOffset(position));
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        if (author != null && position == 0) {
            ImageView ivHealthIcon = holder.getView(R.id.iv_health_icon);
            int docAvatar = AvatarRes.getDocAvatar(0, false);
            ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), ivHealthIcon, Uri.parse(author.getPhotoUrl()), true, docAvatar, docAvatar);
            holder.setText(R.id.tv_health_name, author.authorName);
            holder.setText(R.id.tv_desc, author.desp);
            holder.setText(R.id.tv_time, DateUtil.formatTime(author.timeFans, true, "yyyy-MM-dd HH:mm:ss"));
        } else {
            News news = getNews(position);
            List<ResInfo> imageList = news.getResList(1004100201L);
            holder.setText(R.id.tv_title, news.title);
            // Titles are gray when news.view is true, otherwise black.
            holder.setTextColorRes(R.id.tv_title, news.view ? R.color.gray : R.color.black);
            holder.setText(R.id.tv_news_source, news.getSrcName());
            holder.setText(R.id.tv_news_time, news.getPubTime(true));

            switch (getItemViewType(position)) {
                case 1012102: // small image
                    ImageView ivOneImg = holder.getView(R.id.iv_one_img);
                    // Each image view is reset to common_bg before loading, so a recycled row
                    // never keeps an earlier news's picture when the new list has fewer images.
                    ivOneImg.setImageResource(R.color.common_bg);
                    if (imageList != null && imageList.size() >= 1) {
                        loadImage(ivOneImg, imageList.get(0));
                    }
                    break;
                case 1012104: // three images
                    ImageView ivMultiOne = holder.getView(R.id.iv_multi_one);
                    ImageView ivMultiTwo = holder.getView(R.id.iv_multi_two);
                    ImageView ivMultiThree = holder.getView(R.id.iv_multi_three);
                    ivMultiOne.getLayoutParams().height = smallImageSize;
                    ivMultiTwo.getLayoutParams().height = smallImageSize;
                    ivMultiThree.getLayoutParams().height = smallImageSize;
                    ivMultiOne.setImageResource(R.color.common_bg);
                    ivMultiTwo.setImageResource(R.color.common_bg);
                    ivMultiThree.setImageResource(R.color.common_bg);
                    // Each slot loads only if the list has that many images; missing slots keep
                    // the placeholder.
                    if (imageList != null) {
                        if (imageList.size() >= 1) {
                            loadImage(ivMultiOne, imageList.get(0));
                        }
                        if (imageList.size() >= 2) {
                            loadImage(ivMultiTwo, imageList.get(1));
                        }
                        if (imageList.size() >= 3) {
                            loadImage(ivMultiThree, imageList.get(2));
                        }
                    }
                    break;
                case 1012103: // large image
                case 1012105: // picture group
                case 1012106: // video
                    // Styles 1012103, 1012105 and 1012106 share the large layout. The picture
                    // count shows only for 1012105 and the play icon only for 1012106, though the
                    // count text is set in all three.
                    holder.setVisible(R.id.re_large_image, true);
                    ImageView ivLargeImg = holder.getView(R.id.iv_large_img);
                    ivLargeImg.setImageResource(R.color.common_bg);
                    ivLargeImg.getLayoutParams().height = largeImageHeight;
                    if (imageList != null && imageList.size() >= 1) {
                        loadImage(ivLargeImg, imageList.get(0));
                    }
                    holder.setVisible(R.id.tv_pic_num, getItemViewType(position) == 1012105);
                    // The count is the number of resources of type 1004100203, followed by 图.
                    holder.setText(R.id.tv_pic_num, news.getResList(1004100203L).size() + "图");
                    holder.setVisible(R.id.iv_play_button, getItemViewType(position) == 1012106);
                    break;
                default:
                    // Any other style also gets the large image layout, but with its image block
                    // hidden, leaving a text row.
                    holder.setVisible(R.id.re_large_image, false);
            }
        }
    }

    private void loadImage(ImageView imageView, ResInfo resInfo) {
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), imageView, Uri.parse(resInfo.getImgUrl()), true, true, R.color.common_bg, R.color.common_bg);
    }


    @Override
    public int getItemCount() {
        int size = newsList == null ? 0 : newsList.size();
        // The header adds one row whenever author is set, even when there is no news.
        return author != null ? size + 1 : size;
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case -1:
                return R.layout.list_item_news_number;
            case 1012102:
                return R.layout.list_item_news_small_img;
            case 1012104:
                return R.layout.list_item_news_multi_img;
            case 1012103:
                return R.layout.list_item_news_large_img;
            case 1012105:
                return R.layout.list_item_news_large_img;
            case 1012106:
                return R.layout.list_item_news_large_img;
            default:
                return R.layout.list_item_news_large_img;
        }
    }
}
