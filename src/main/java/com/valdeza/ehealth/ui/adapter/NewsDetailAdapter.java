/*
 * Builds a news detail screen as one recycler list of typed NewsDetailLayoutItem rows: a header
 * with source, counters and HTML body, tags, like buttons, section titles, a nested horizontal
 * author list, related news and comments. getItemViewType takes each row's type, getItemLayoutRes
 * maps it to a layout, and bindItem fills that layout in a switch on the same numbers. Counters
 * and focus state are kept in adapter fields set through setData, incrementCount and
 * setFocusStatus, not in the items. Tag taps go to tagClickListener; other actions go to the
 * inherited itemClickListener, mostly with a null holder, so the listener must tell them apart by
 * the clicked view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.NewsDetailLayoutItem;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.ResInfo;
import com.valdeza.ehealth.model.entity.news.Tag;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HtmlUtil;
import com.valdeza.ehealth.util.WebUtil;
import com.valdeza.ehealth.util.ui.ViewClickUtil;
import com.valdeza.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Collections;
import java.util.List;

/**
 * 资讯详情 Adapter
 */

public class NewsDetailAdapter extends BaseRecyclerAdapter {

    /**
     * Play, up and down counts shown by the header row; upCount also appears on the type 3 like
     * row. setData sets all three, and incrementCount changes the two vote counts.
     */
    private int playNumber;
    private int upCount;
    private int downCount;
    /**
     * A value of exactly 1 makes updateFocusButton show the has_focus text on a transparent
     * background; any other value shows add_focus with the blue selector.
     */
    private long focusStatus;
    /**
     * Holds the focus button of the last type 1 row bound, so setFocusStatus can restyle it
     * without a rebind; it stays null until such a row is bound.
     */
    TextView focusButton;
    /**
     * Rows in display order. setData and setItems sort the given list in place by
     * NewsDetailLayoutItem's own ordering, but the constructor does not sort.
     */
    private List<NewsDetailLayoutItem> items;
    private LayoutInflater inflater;
    TagFlowLayout.OnTagClickListener tagClickListener;
    /**
     * layoutMode is only passed on to the nested AuthorAdapter. newsStyle makes the header show
     * the like bar when it is 1012106 and the web body for any other value.
     */
    private int layoutMode;
    private int newsStyle;

    /**
     * items may be null here, which gives an empty list until setItems or setData runs. The
     * inflater uses the application context and builds the tag views.
     */
    public NewsDetailAdapter(int layoutMode, int newsStyle, List<NewsDetailLayoutItem> items, TagFlowLayout.OnTagClickListener tagClickListener) {
        this.layoutMode = layoutMode;
        this.newsStyle = newsStyle;
        this.items = items;
        inflater = LayoutInflater.from(ISATApplication.getInstance());
        this.tagClickListener = tagClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Reads the row's type and item once, then fills only the views of that type's layout. Types
     * 4, 6 and 7 share layout_text and differ only in their string and background.
     */
    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        NewsDetailLayoutItem item = getItem(position);
        switch (viewType) {
            case 1: // top: title, source, focus button and content
                News news = item.news;
                holder.setText(R.id.tv_title, news.title);
                holder.setText(R.id.tv_source, news.getSrcName());
                holder.setText(R.id.tv_time, news.getPubTime(false));
                holder.setTextColorRes(R.id.tv_source, R.color.black);
                // Source types 1015101 and 1015102 are the only ones that get an icon and a focus
                // button. For any other type both are hidden, and the source text is recolored and
                // laid out inline with the time.
                boolean isDoctor = news.getSrcType() == 1015101L;
                boolean isOrg = news.getSrcType() == 1015102L;
                holder.setVisible(R.id.iv_health_icon, isDoctor || isOrg);
                holder.setVisible(R.id.btn_focus, isDoctor || isOrg);
                focusButton = holder.getView(R.id.btn_focus);
                ImageView ivHealthIcon = holder.getView(R.id.iv_health_icon);
                // For other sources the middle block becomes horizontal, aligned to the parent's
                // left with no margin. The time gets a 10dp left gap converted to pixels, and the
                // source container is padded by the same amount on both sides.
                if (!isDoctor && !isOrg) {
                    holder.setTextColorRes(R.id.tv_source, R.color.colorPrimary);
                    LinearLayout linMiddle = holder.getView(R.id.lin_middle);
                    linMiddle.setOrientation(LinearLayout.HORIZONTAL);
                    RelativeLayout.LayoutParams linParam = (RelativeLayout.LayoutParams) linMiddle.getLayoutParams();
                    linParam.leftMargin = 0;
                    linMiddle.setGravity(Gravity.CENTER_VERTICAL);
                    linParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    TextView tvTime = holder.getView(R.id.tv_time);
                    LinearLayout.LayoutParams timeParam = (LinearLayout.LayoutParams) tvTime.getLayoutParams();
                    int dp = DensityUtil.dip2px(ISATApplication.getInstance(), 10.0F);
                    timeParam.leftMargin = dp;
                    holder.getView(R.id.re_source).setPadding(dp,0,dp,0);
                } else {
                    AuthorInfo authorInfo = news.authorObj;
                    OrgInfo orgInfo = news.orgObj;
                    // Restyles the focus button just taken from this holder, using the current
                    // focusStatus.
                    updateFocusButton();
                    // The organization photo is used for type 1015102 and the author photo for
                    // 1015101. A missing object leaves the empty string, which is parsed as an
                    // empty Uri, with docAvatar as placeholder and error image.
                    String photoUrl = "";
                    if (isOrg && orgInfo != null) {
                        photoUrl = orgInfo.getPhotoUrl();
                    } else if (isDoctor && authorInfo != null) {
                        photoUrl = authorInfo.getPhotoUrl();
                    }
                    int docAvatar = AvatarRes.getDocAvatar(0, false);
                    ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivHealthIcon, Uri.parse(photoUrl), true, true, docAvatar, docAvatar);
                    // The focus button and the middle block both report this row's position, so
                    // the listener tells them apart by the view it receives.
                    holder.setOnClickListener(R.id.btn_focus, new ItemClickListener(position));
                    holder.setOnClickListener(R.id.lin_middle, new ItemClickListener(position));
                }
                // The icon click is attached in both branches, including when the icon is hidden.
                ivHealthIcon.setOnClickListener(new ItemClickListener(position));

                // These counters come from adapter fields, so incrementCount changes them through
                // a full refresh and does not edit the News object.
                holder.setText(R.id.tv_play_number, ISATApplication.getInstance().getString(R.string.play_num, playNumber));
                holder.setText(R.id.tv_up_number, String.valueOf(upCount));
                holder.setText(R.id.tv_down_number, String.valueOf(downCount));

                // Each view is selected only for its own status: 1013101 selects the up count,
                // 1013102 selects the down count, and any other value selects neither.
                holder.getView(R.id.tv_up_number).setSelected(news.praiseStatus == 1013101L);
                holder.getView(R.id.tv_down_number).setSelected(news.praiseStatus == 1013102L);

                ViewClickUtil.setClickListener(holder.getView(R.id.tv_up_number), new PraiseClickListener(news));
                ViewClickUtil.setClickListener(holder.getView(R.id.tv_down_number), new PraiseClickListener(news));

                holder.setVisible(R.id.lin_video_like, newsStyle == 1012106);

                // When getView returns null for web_news, the stub is inflated, set up and loaded.
                // Once it returns the WebView, later binds of the same holder skip loading, so the
                // holder keeps the HTML it already shows.
                if (newsStyle != 1012106) {
                    WebView webView = holder.getView(R.id.web_news);
                    if (webView == null) {
                        webView = (WebView) ((ViewStub) holder.getView(R.id.view_stub_web)).inflate();
                        WebUtil.setupWebView(webView);
                        // Passes a null base URL and the HtmlUtil-wrapped content as text/html in
                        // UTF-8.
                        webView.loadDataWithBaseURL(null, HtmlUtil.wrapHtml(news.htmlContent), "text/html", "UTF-8", null);
                    }
                }
                break;
            case 2: // tags
                // Sets a new TagAdapter on every bind. Each tag view stores its Tag via setTag, so
                // the shared tagClickListener can read which tag was tapped.
                TagFlowLayout flowLayoutTag = holder.getView(R.id.flowLayout_tag);
                List<Tag> tags = item.news.tagList;
                flowLayoutTag.setAdapter(new TagAdapter<Tag>(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, Tag tag) {
                        TextView tvTag = (TextView) inflater.inflate(R.layout.layout_tag_text, parent, false);
                        tvTag.setTag(tag);
                        tvTag.setText(tag.tagName);
                        return tvTag;
                    }
                });
                flowLayoutTag.setOnTagClickListener(tagClickListener);
                break;
            case 3: // like / dislike below the content
                // This row reuses upCount but shows a fixed dont_like label instead of downCount.
                // Both buttons use the same PraiseClickListener check as the header.
                holder.setText(R.id.tv_fabulous, String.valueOf(upCount));
                holder.getView(R.id.tv_fabulous).setSelected(item.news.praiseStatus == 1013101L);
                ViewClickUtil.setClickListener(holder.getView(R.id.tv_fabulous), new PraiseClickListener(item.news));

                holder.setTextRes(R.id.tv_dont_like, R.string.dont_like);
                holder.getView(R.id.tv_dont_like).setSelected(item.news.praiseStatus == 1013102L);
                ViewClickUtil.setClickListener(holder.getView(R.id.tv_dont_like), new PraiseClickListener(item.news));
                break;
            case 4:
                holder.setTextRes(R.id.tv_text, R.string.relate_health);
                holder.getItemView().setBackgroundColor(Color.TRANSPARENT);
                break;
            case 5: // horizontal author list
                List<AuthorInfo> authorList = item.authorList;
                RecyclerView rvAuthor = holder.getView(R.id.recycler_view);
                // A fresh horizontal layout manager and AuthorAdapter are created on each bind, so
                // the nested list always shows the current item's authorList.
                LinearLayoutManager layoutManager = new LinearLayoutManager(ISATApplication.getInstance());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvAuthor.setLayoutManager(layoutManager);
                final AuthorAdapter authorAdapter = new AuthorAdapter(layoutMode, authorList);

                authorAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                        // Author taps are forwarded with a null holder, with the view tagged with
                        // the tapped AuthorInfo, and with the position inside the author list
                        // rather than this adapter's row position.
                        if (itemClickListener != null) {
                            view.setTag(authorAdapter.getAuthor(position));
                            itemClickListener.onItemClick(null, view, position);
                        }
                    }
                });
                rvAuthor.setAdapter(authorAdapter);
                break;
            case 6:
                holder.setTextRes(R.id.tv_text, R.string.relate_news);
                holder.getItemView().setBackgroundColor(Color.WHITE);
                break;
            case 7:
                holder.setTextRes(R.id.tv_text, R.string.relate_video);
                holder.getItemView().setBackgroundColor(Color.WHITE);
                break;
            case 8: // related news with optional small image
                News textNews = item.news;
                holder.setText(R.id.tv_title, textNews.title);
                holder.setText(R.id.tv_news_source, textNews.getSrcName());
                holder.setText(R.id.tv_news_time, textNews.getPubTime(true));
                // Only the first resource of type 1004100201 is shown. A null or empty list hides
                // the image.
                List<ResInfo> imageList = textNews.getResList(1004100201L);
                boolean haveImage = imageList != null && imageList.size() > 0;
                holder.setVisible(R.id.iv_one_img, haveImage);
                TextView tvNewsTime = (TextView) holder.getView(R.id.tv_news_time);
                TextView tvNewsSource = (TextView) holder.getView(R.id.tv_news_source);
                // New layout params are built on each bind, so that RelativeLayout rules added for
                // one branch do not stay on a reused holder that later takes the other branch.
                RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams sourceParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The play icon needs both an image and news style 1012106.
                holder.setVisible(R.id.iv_play_button, haveImage && textNews.newsStyle == 1012106);
                // With an image, source and time sit on the image's bottom line, the time just
                // left of the image and the source left of the time. Without one, the time is
                // right-aligned below the title with a top margin, and the source is
                // bottom-aligned to it.
                if (haveImage) {
                    ResInfo image = imageList.get(0);
                    ImageView ivOneImg = holder.getView(R.id.iv_one_img);
                    ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivOneImg, Uri.parse(image.getImgUrl()), true, true, R.color.common_bg, R.color.common_bg);
                    timeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_one_img);
                    timeParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_one_img);
                    sourceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    sourceParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_one_img);
                    sourceParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_news_time);

                } else {
                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    timeParams.addRule(RelativeLayout.BELOW, R.id.tv_title);
                    timeParams.topMargin = ISATApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.news_common_padding);
                    sourceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    sourceParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_news_time);
                }
                tvNewsTime.setLayoutParams(timeParams);
                tvNewsSource.setLayoutParams(sourceParams);
                holder.setVisible(R.id.view_line, true);
                break;
            case 9: // comment
                final Comment comment = item.comment;
                ImageView ivAva = holder.getView(R.id.iv_user_ava);
                UserInfo receiveUserInfo = comment.userReceiveObj;
                UserInfo sendUserInfo = comment.userSendObj;
                // With a receiver the text reads "@" plus nickname, a space, then the comment; for
                // example, receiver nickname x and comment hi give "@x hi".
                StringBuilder sb = new StringBuilder();
                if (receiveUserInfo != null) {
                    String receiveNickName = receiveUserInfo.nickName;
                    sb.append("@" + receiveNickName + " ");
                }
                sb.append(comment.comment);
                holder.setText(R.id.tv_comment_content, sb.toString());
                // Without a sender object the default avatar and an empty nickname are shown.
                if (sendUserInfo != null) {
                    // The sender's gender chooses the placeholder avatar.
                    int res = AvatarRes.getDocAvatar(sendUserInfo.gender, false);
                    ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivAva, Uri.parse(sendUserInfo.getPhotoUrl()), true, true, res, res);
                    holder.setText(R.id.tv_nickName, sendUserInfo.nickName);
                } else {
                    int res = AvatarRes.getDocAvatar(0, false);
                    ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivAva, Uri.parse(""), true, true, res, res);
                    holder.setText(R.id.tv_nickName, "");
                }
                holder.setText(R.id.tv_thumb_number, String.valueOf(comment.numGood));
                holder.setText(R.id.tv_time, DateUtil.formatTime(comment.timeCreate, true, "yyyy-MM-dd HH:mm:ss"));
                // The thumb count is selected when comment.fabulous is true, and a tap then only
                // shows the has_fabulous toast. Otherwise the tap is forwarded with this row's
                // position.
                holder.getView(R.id.tv_thumb_number).setSelected(comment.fabulous);
                holder.setOnClickListener(R.id.iv_reply, new ItemClickListener(position));
                holder.setOnClickListener(R.id.tv_thumb_number, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comment.fabulous) {
                            ToastUtil.show(ISATApplication.getInstance(), R.string.has_fabulous);
                        } else {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(null, view, position);
                            }
                        }

                    }
                });
                break;
        }
    }

    /**
     * Does nothing before a type 1 row has been bound. Text, selected state and background all
     * follow the same focusStatus == 1 test.
     */
    private void updateFocusButton() {
        if (focusButton != null) {
            focusButton.setText(focusStatus == 1L ? R.string.has_focus : R.string.add_focus);
            focusButton.setSelected(focusStatus == 1L);
            focusButton.setBackgroundResource(focusStatus == 1L ? R.color.transparent : R.drawable.btn_common_blue_selector);
        }
    }

    /**
     * Returns 0; layouts here are chosen per view type in getItemLayoutRes.
     */
    @Override
    public int getLayoutRes() {
        return 0;
    }

    /**
     * Types 4, 6, 7 and any unknown type fall through to layout_text. An unknown type matches no
     * case in bindItem, so its row is left unfilled.
     */
    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case 1:
                return R.layout.layout_news_detail_top;
            case 2:
                return R.layout.layout_news_tag;
            case 3:
                return R.layout.layout_news_detail_web_like;
            case 5:
                return R.layout.layout_recycleview;
            case 8:
                return R.layout.list_item_news_small_img;
            case 9:
                return R.layout.layout_comment_item;
            default:
                return R.layout.layout_text;
        }
    }

    @Override
    public int getItemCount() {
        // Null items count as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * The position is used directly as the list index, with no header offset.
     */
    public NewsDetailLayoutItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces counters, focus state and rows in one call, sorting the given list in place before
     * a full refresh. The list must not be null, because Collections.sort runs on it. The int
     * focusStatus widens to the long field.
     */
    public void setData(int playNumber, int upCount, int downCount, int focusStatus, List<NewsDetailLayoutItem> items) {
        this.playNumber = playNumber;
        this.upCount = upCount;
        this.downCount = downCount;
        this.focusStatus = focusStatus;
        this.items = items;
        Collections.sort(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps counters and focus state, and replaces and sorts only the rows.
     */
    public void setItems(List<NewsDetailLayoutItem> items) {
        this.items = items;
        Collections.sort(items);
        notifyDataSetChanged();
    }

    /**
     * Adds one to upCount when the flag is true, otherwise to downCount, then refreshes every row.
     * praiseStatus on the News objects is left unchanged, so selected states and
     * PraiseClickListener checks follow whatever those objects hold.
     */
    public void incrementCount(boolean isUpCount) {
        if (isUpCount) {
            upCount++;
        } else {
            downCount++;
        }
        notifyDataSetChanged();
    }

    /**
     * Restyles only the captured focus button; no rows are rebound.
     */
    public void setFocusStatus(long status) {
        focusStatus = status;
        updateFocusButton();
    }

    /**
     * Forwards a click with the row position captured at bind time and a null holder.
     */
    class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, view, position);
            }
        }
    }

    /**
     * Blocks a repeat vote: status 1013101 shows has_fabulous and 1013102 shows has_cai. Only
     * other statuses reach itemClickListener, always with position 0, so the listener must use the
     * clicked view to tell up from down.
     */
    class PraiseClickListener implements View.OnClickListener {
        News news;

        public PraiseClickListener(News news) {
            this.news = news;
        }

        @Override
        public void onClick(View view) {
            if (news.praiseStatus == 1013101L) {
                ToastUtil.show(ISATApplication.getInstance(), R.string.has_fabulous);
            } else if (news.praiseStatus == 1013102L) {
                ToastUtil.show(ISATApplication.getInstance(), R.string.has_cai);
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, view, 0);
                }

            }

        }
    }
}
