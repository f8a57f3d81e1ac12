/*
 * Shows one news item as a swipeable image pager with a bottom bar for comments, favourites and
 * sharing. onCreate reads the News from the "news" argument and reports a view through the
 * presenter if the item is not yet marked viewed. loadData then asks the presenter for stats and
 * comments and builds the pager from the item's resources. Results return through onSuccess: a
 * stat event sets the favourite flag and, when related items exist, builds a recommendation page
 * that is handed to the pager adapter. Business events refresh the favourite icon, and
 * comment-list events refresh the badge. Comments posted on the event bus raise the local count.
 * The news field is shared by every handler and stays null when no argument was given.
 */
package com.valdeza.ehealth.ui.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.CommentBusiEvent;
import com.valdeza.ehealth.event.CommentListEvent;
import com.valdeza.ehealth.event.NewsStatEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.ISatCommonActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoPagerAdapter;
import com.valdeza.ehealth.ui.adapter.RelateImageNewsAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsDetailPresenter;
import com.valdeza.ehealth.ui.widget.badgeview.QBadgeView;
import com.valdeza.ehealth.ui.widget.dialog.CommentDialog;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.WebUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 百科图文详情
 */

public class NewsDetailFragment2 extends BaseFragment implements View.OnClickListener, EventCallback {

    ImageView backIcon;
    ImageView shareIcon;
    ImageView shareBottomIcon;
    ImageView commentListIcon;
    ImageView collectIcon;
    ImageView healthIcon;
    EditText commentInput;
    ViewPager imagePager;
    PhotoPagerAdapter newsAdapter;
    CommentDialog commentDialog;
    /**
     * Created lazily by showCommentCount on the first positive count and bound to commentListIcon;
     * later counts only change its text.
     */
    QBadgeView commentBadge;
    List<News> relatedNewsList;
    /**
     * Null until showRelatedImages runs; onPageSelected uses it to decide whether the last pager
     * position is the recommendation page.
     */
    View relatedView;


    /**
     * 1 means favourited. It is set from NewsStatEvent.isFav or from a matching BusiEvent;
     * updateCollectState and the collect click treat any other value as not favourited.
     */
    long isFav;
    News news;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ISatCommonActivity) getActivity()).setStatusBarColor(android.R.color.black);
        Bundle bundle = getArguments();
        if (bundle != null) {
            news = bundle.getParcelable("news");
            if (news != null) {
                // A view is reported only for items whose view flag is false, using the fixed
                // codes below and status 1.
                if (!news.view) {
                    ((NewsDetailPresenter) presenter).submitBusiOp(1013103L, 1000100108L, news.newsId, 1);
                }
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * createPresenter delegates here, so presenter is always a NewsDetailPresenter, which every
     * cast in this class relies on.
     */
    public NewsDetailPresenter newPresenter() {
        return new NewsDetailPresenter(this);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share);
        shareBottomIcon = (ImageView) rootView.findViewById(R.id.iv_share_bottom);
        healthIcon = (ImageView) rootView.findViewById(R.id.iv_health_icon);
        healthIcon.setOnClickListener(this);
        commentListIcon = (ImageView) rootView.findViewById(R.id.iv_comment_list);
        // Reset so that showCommentCount builds a new badge bound to the commentListIcon found
        // just above.
        commentBadge = null;
        imagePager = (ViewPager) rootView.findViewById(R.id.viewpager);
        collectIcon = (ImageView) rootView.findViewById(R.id.iv_collect);
        commentInput = (EditText) rootView.findViewById(R.id.et_comment);

        commentListIcon.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        shareBottomIcon.setOnClickListener(this);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Once a recommendation view exists, the last adapter position gets a full-height
            // layout aligned to the parent top, and the health and share icons are hidden. Every
            // other position sits between the top bar (re_top) and the bottom bar (lin_bottom).
            // For example, if getCount() is 4, only position 3 takes the full layout.
            @Override
            public void onPageSelected(int position) {
                // Without related items, every page, including the last, keeps the bounded layout
                // and visible icons.
                if (relatedView == null) return;

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (position != newsAdapter.getCount() - 1) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.lin_bottom);
                    lp.addRule(RelativeLayout.BELOW, R.id.re_top);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                imagePager.setLayoutParams(lp);

                if (position == newsAdapter.getCount() - 1) {
                    healthIcon.setVisibility(View.INVISIBLE);
                    shareIcon.setVisibility(View.INVISIBLE);
                } else {
                    healthIcon.setVisibility(View.VISIBLE);
                    shareIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_detail_image_text;
    }

    @Override
    public void loadData() {
        // Without an item nothing is requested and newsAdapter stays null.
        if (news == null) return;

        ((NewsDetailPresenter) presenter).setNews(news);
        ((NewsDetailPresenter) presenter).loadNewsStat(news.newsId);
        ((NewsDetailPresenter) presenter).loadComments(news.newsId, false);
        // The pager is fed only the item's resources filtered by this fixed type code.
        newsAdapter = new PhotoPagerAdapter(news.getResList(1004100203L));
        imagePager.setAdapter(newsAdapter);

        // The badge first shows the count carried by the item; a later CommentListEvent replaces
        // it with the server total.
        showCommentCount(news.numComment);

        // The author's photo is loaded into healthIcon only for this source type. The same check
        // in onClick decides whether tapping the icon opens the publisher page. The doctor avatar
        // resource is passed for both fallback drawables.
        if (news.getSrcType() == 1015101) {
            AuthorInfo pubObj = news.authorObj;
            if (pubObj != null) {
                String photoUrl = pubObj.getPhotoUrl();
                int headRes = AvatarRes.getDocAvatar(0, false);
                ImageLoaderFactory.getInstance().displayImageFull(getContext(), healthIcon, Uri.parse(photoUrl), true, true, headRes, headRes);
            }
        }

    }

    /**
     * A zero or negative count leaves any existing badge untouched. The first positive count
     * builds a red badge at the icon's top-end corner, and later positive counts only replace its
     * text. For example, counts 0, then 5, then 6 show nothing, then "5", then "6".
     */
    private void showCommentCount(long count) {
        if (count > 0 && commentBadge != null) {
            commentBadge.setBadgeText(String.valueOf(count));
        } else if (count > 0) {
            commentBadge = new QBadgeView(getContext()).bindTarget(commentListIcon)
                    .setBadgeText(String.valueOf(count))
                    .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setBadgePadding(8, true)
                    .setBadgeGravityOffset(2, true)
                    .setBadgeOffset(0, 1, true)
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setShowShadow(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the same News parcel under "news" to the comments page.
            case R.id.iv_comment_list:
                if (news == null) return;
                Bundle bundle = new Bundle();
                bundle.putParcelable("news", news);
                ActivityLauncher.startCommonPageWithBundle(getContext(), CommentsFragment.class.getName(), bundle);
                break;
            case R.id.et_comment:
                showCommentDialog(null, null);
                break;

            case R.id.iv_back:
                onNavigationClick();
                break;


            // Requests the opposite of the current state: status 0 when isFav is 1, otherwise 1.
            // The icon changes only when the resulting BusiEvent reaches onSuccess.
            case R.id.iv_collect:
                if (isFav == 1) {
                    ((NewsDetailPresenter) presenter).submitBusiOp(1014101L, 1000100106, news.newsId, 0);
                } else {
                    ((NewsDetailPresenter) presenter).submitBusiOp(1014101L, 1000100106, news.newsId, 1);
                }
                break;

            case R.id.iv_share_bottom:
            case R.id.iv_share:
                if (news != null) {
                    // Only items with status 2 can be shared; any other status shows a tip. When
                    // news is null the click does nothing.
                    if (news.status != 2) {
                        ToastUtil.show(getContext(), R.string.cant_share_tip);
                        return;
                    } else {
                        ShareDialog2 dialog = new ShareDialog2(getActivity(),
                                WebUtil.getNewsShareTitle(news),
                                WebUtil.truncateSummary(news.htmlContent),
                                AppIconHelper.getAppIconResId(),
                                WebUtil.getNewsUrl(news.newsId),
                                true);
                        dialog.showAtBottom();
                    }
                }
                break;


            case R.id.iv_health_icon:
                // 机构、健康号，显示作者
                AuthorInfo pubObj = news.authorObj;
                if (pubObj != null && news.getSrcType() == 1015101) {
                    // 打开健康号主页
                    openPublisher(pubObj);
                }
                break;
        }
    }

    /**
     * The parcel is stored under "publisher", the key PublisherFragment.onCreate reads.
     */
    private void openPublisher(Publisher pubObj) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", pubObj);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }


    /**
     * Public so other code can open a reply. The comment field passes nulls for both the parent
     * name and the target user. Each call creates a new dialog and overwrites the field.
     */
    public void showCommentDialog(String parentName, UserInfo toUserInfo) {
        if (news == null) return;
        commentDialog = new CommentDialog(getContext(), parentName, news.newsId, toUserInfo);
        commentDialog.showAtBottom(getActivity());
    }

    private void updateCollectState() {
        // The icon's selected state mirrors isFav == 1.
        collectIcon.setSelected(isFav == 1);
    }

    @Override
    public void onSuccess(BaseEvent object) {
        if (object instanceof NewsStatEvent) {
            // 是否收藏
            NewsStatEvent event = (NewsStatEvent) object;

            // The stat event carries both the favourite flag and the related items.
            isFav = event.isFav;
            updateCollectState();

            relatedNewsList = event.newsList;
            // The recommendation page is built only for a non-empty list.
            if (relatedNewsList != null && relatedNewsList.size() > 0) {
                // 显示相关图文
                showRelatedImages();
            }

        } else if (object instanceof BusiEvent) {
            // 展示状态
            BusiEvent event = (BusiEvent) object;
            // isFav changes only for tab id 1014101, the same code the collect click sends. Other
            // business results, such as the view report, only refresh the icon with the unchanged
            // flag.
            if (event.tabId == 1014101) {
                isFav = event.currentStatus;
            }
            updateCollectState();
        } else if (object instanceof CommentListEvent) {
            // 更新评论数
            CommentListEvent event = (CommentListEvent) object;
            showCommentCount(event.total);
        }
    }

    /**
     * Builds the recommendation page from relatedNewsList: a toolbar, a two-column grid with
     * refresh disabled, and a load-more wrapper. It needs newsAdapter, which loadData creates,
     * because the finished view is handed to that adapter.
     */
    private void showRelatedImages() {
        relatedView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_relate_image_news, null);
        // toolbar and titleView are inherited fields; assigning them here replaces them with the
        // recommendation page's views.
        toolbar = (Toolbar) relatedView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick();
            }
        });
        titleView = (TextView) relatedView.findViewById(R.id.tv_center_title);
        titleView.setText(R.string.image_recommend);
        CommonSwipeRefreshLayout swipeRefreshLayout = (CommonSwipeRefreshLayout) relatedView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setBackgroundResource(R.color.white);
        swipeRefreshLayout.setEnabled(false);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
        swipeRefreshLayout.setDividerSpacing(getResources().getDimensionPixelSize(R.dimen.divider_10), true);
        swipeRefreshLayout.setLayoutManager(linearLayoutManager);
        final RelateImageNewsAdapter adapter = new RelateImageNewsAdapter(relatedNewsList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                News n = adapter.getNews(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("news", n);
                // A tap opens a new detail page with the tapped item as its "news" argument.
                ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment2.class.getName(), bundle);
            }
        });
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, swipeRefreshLayout);
        swipeRefreshLayout.setAdapter(loadMoreAdapter);
        loadMoreAdapter.initLoadMore();

        // 需要在适配器中显示
        newsAdapter.setHasRecommendView(relatedView);

    }

    @Override
    public void onFailure(BaseEvent object) {

    }

    // 接收评论回调事件
    @Subscribe
    public void onEvent(CommentBusiEvent event) {
        // Only comments for this item's newsId are applied.
        if (news == null) return;
        if (news.newsId == event.newsId) {
            Comment comment = event.comment;
            if (comment != null) {
                ((NewsDetailPresenter) presenter).addComment(comment);
                newsAdapter.notifyDataSetChanged();
                news.numComment += 1;

                showCommentCount(news.numComment);
            }
        }
    }

}
