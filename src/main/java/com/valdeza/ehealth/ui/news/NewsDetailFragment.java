/*
 * Shows one news item, passed as the "news" argument, as a list built by NewsDetailPresenter and
 * wrapped in a LoadMoreAdapter whose footer pages comments. loadData asks the presenter for
 * statistics and comments; the results come back through the EventCallback methods, which set the
 * collect state, focus status, related items, comment list and comment badge. Taps on likes,
 * collect, focus and comment thumbs update the screen at once and send a business operation
 * through the presenter. For newsStyle 1012106 a video area is inflated and played with ExoPlayer:
 * onResume creates the player through playVideo, and onStop or onDestroyView releases it after
 * saving the position so the next playVideo resumes there. Two EventBus subscribers apply comment
 * and focus changes raised elsewhere.
 */
package com.valdeza.ehealth.ui.news;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.CommentBusiEvent;
import com.valdeza.ehealth.event.CommentListEvent;
import com.valdeza.ehealth.event.NewsListEvent;
import com.valdeza.ehealth.event.NewsStatEvent;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.model.entity.news.ResInfo;
import com.valdeza.ehealth.model.entity.news.Tag;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.ISatCommonActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.NewsDetailAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsDetailPresenter;
import com.valdeza.ehealth.ui.widget.badgeview.QBadgeView;
import com.valdeza.ehealth.ui.widget.dialog.CommentDialog;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.WebUtil;
import com.valdeza.lib.ui.ToastUtil;
import com.valdeza.lib.util.ScreenUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener, EventCallback, TagFlowLayout.OnTagClickListener {

    /**
     * Read from the arguments in onCreate; when it is null, initViews, loadData, loadComments and
     * showCommentDialog return without doing anything.
     */
    News news;

    /**
     * Saved by releasePlayer and applied by playVideo on the next prepare, so playback survives
     * onStop and onResume.
     */
    private boolean playWhenReady;
    /**
     * A value of -1 means there is no saved position, and playVideo then prepares from the start.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * Set only in initVideo; onResume passes it to playVideo, which returns at once for null or
     * empty, so non-video news never creates a player.
     */
    String videoUrl;
    /**
     * Set when playback ends so the next playVideo prepares the existing player again; cleared
     * right after prepare.
     */
    private boolean needsPrepare;

    /**
     * Last known comment total, incremented by the CommentBusiEvent handler when a new comment
     * arrives.
     */
    long numComment;

    RecyclerView commentList;
    NewsDetailAdapter commentAdapter;
    LoadMoreAdapter loadMoreWrapper;

    ImageView collectButton, commentListButton, shareButton;
    QBadgeView commentBadge;
    EditText commentEdit;
    CommentDialog commentDialog;

    RelativeLayout contentLayout;

    View videoContainer;
    ImageView fullScreenButton, videoBackButton, videoShareButton;
    ProgressBar videoProgress;

    SimpleExoPlayer player;
    SimpleExoPlayerView playerView;
    /**
     * Portrait height of the video area, 0.6 of the screen width: a 1080-pixel-wide screen gives
     * 648.
     */
    int videoHeight;

    /**
     * 1 marks the news as collected; set by the stat event and by collect results, and drives the
     * collect button's selected state.
     */
    long favStatus;
    /**
     * Focus status of the publisher, from the stat event or focus results; passed on to
     * PublisherFragment.
     */
    long status;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoHeight = Math.round(ScreenUtil.getScreenWidth(getActivity()) * 0.6f);
        Bundle bundle = getArguments();
        if (bundle != null) {
            news = bundle.getParcelable("news");
            // The operation is only submitted when news.view is false.
            if (news != null && !news.view) {
                ((NewsDetailPresenter) presenter).submitBusiOp(1013103L, 1000100108L, news.newsId, 1L);
            }
        }
    }

    public NewsDetailPresenter newPresenter() {
        return new NewsDetailPresenter(this);
    }

    @Override
    public void onCommitAction() {
        // Routes the action through the share button's handler, so onClick's status check applies;
        // before initViews has found the button nothing happens.
        if (shareButton != null) {
            shareButton.performClick();
        }
    }

    @Override
    public void initViews() {
        // Without news no views are bound and super.initViews is not reached either.
        if (news == null) {
            return;
        }
        collectButton = (ImageView) rootView.findViewById(R.id.iv_collect);
        commentListButton = (ImageView) rootView.findViewById(R.id.iv_comment_list);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_bottom_share);
        collectButton.setOnClickListener(this);
        commentListButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        commentEdit = (EditText) rootView.findViewById(R.id.et_comment);
        commentEdit.setOnClickListener(this);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.re_content);

        commentList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(linearLayoutManager);
        commentAdapter = new NewsDetailAdapter(
                ((NewsDetailPresenter) presenter).getImageWidth(getActivity()), news.newsStyle,
                ((NewsDetailPresenter) presenter).buildLayoutItems(news), this
        );
        // The RecyclerView gets the wrapper, not commentAdapter, so the load-more footer with its
        // retry listener sits after the detail items.
        loadMoreWrapper = new LoadMoreAdapter(commentAdapter, commentList);
        loadMoreWrapper.setOnRetryListener(refreshListener);

        commentList.setAdapter(loadMoreWrapper);
        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // Avatar or header area opens the author when getSrcType is 1015101 and the
                // organization when it is 1015102; otherwise openPublisher receives null.
                if (v.getId() == R.id.iv_health_icon || v.getId() == R.id.lin_middle) {
                    Publisher publisher = news.authorObj;
                    OrgInfo orgInfo = news.orgObj;
                    Publisher pub = null;
                    if (publisher != null && news.getSrcType() == 1015101L) {
                        pub = publisher;
                    } else if (orgInfo != null && news.getSrcType() == 1015102L) {
                        pub = orgInfo;
                    }
                    openPublisher(pub);
                } else if (v.getId() == R.id.lin_health_number) {
                    // The author for this row is read from the view's tag.
                    AuthorInfo author = (AuthorInfo) v.getTag();
                    openPublisher(author);
                } else if (v.getId() == R.id.tv_up_number || v.getId() == R.id.tv_fabulous) {
                    // Praise state and count change locally before the operation is sent, so the
                    // screen updates without waiting; incrementCount gets true for up and false
                    // for down.
                    news.praiseStatus = 1013101;
                    commentAdapter.incrementCount(true);
                    ((NewsDetailPresenter) presenter).submitBusiOp(1013101L, 1000100108L, news.newsId, 1L);
                } else if (v.getId() == R.id.tv_down_number || v.getId() == R.id.tv_dont_like) {
                    news.praiseStatus = 1013102;
                    commentAdapter.incrementCount(false);
                    ((NewsDetailPresenter) presenter).submitBusiOp(1013102L, 1000100108L, news.newsId, 1L);
                } else if (v.getId() == R.id.btn_focus) {
                    // The wanted state comes from the button's text: when it shows the add_focus
                    // string, 1 is sent to follow, otherwise 0 to unfollow.
                    TextView tv = (TextView) v;
                    Publisher publisher = null;
                    if (news.getSrcType() == 1015101 && news.authorObj != null) {
                        publisher = news.authorObj;
                    } else if (news.getSrcType() == 1015102 && news.orgObj != null) {
                        publisher = news.orgObj;
                    }
                    // Both stay 0 when the source type matches no publisher that is present.
                    long publishId = 0;
                    long bizType = 0;
                    if (publisher != null) {
                        publishId = publisher.getPublishId();
                        bizType = publisher.getBusiType();
                    }
                    if (tv.getText().toString().equals(getString(R.string.add_focus))) {
                        ((NewsDetailPresenter) presenter).submitBusiOp(1014102L, bizType, publishId, 1L);
                    } else {
                        ((NewsDetailPresenter) presenter).submitBusiOp(1014102L, bizType, publishId, 0L);
                    }
                } else if (commentAdapter.getItemViewType(position) == 8) {
                    News newss = commentAdapter.getItem(position).news;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("news", newss);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
                } else if (commentAdapter.getItemViewType(position) == 9) {
                    Comment comment = commentAdapter.getItem(position).comment;
                    if (v.getId() == R.id.tv_thumb_number) {
                        // The thumb count and flag change locally, the whole list is redrawn, and
                        // the comment itself is passed along with the operation.
                        comment.numGood++;
                        comment.fabulous = true;
                        commentAdapter.notifyDataSetChanged();
                        ((NewsDetailPresenter) presenter).submitBusiOp(1013101L, 1000100111L, comment.commentId, 1L, comment);
                    }
                    if (v.getId() == R.id.iv_reply) {
                        UserInfo userInfo = comment.userSendObj;
                        // Replying to one's own comment is ignored.
                        if (userInfo.userId == ISATApplication.getLoginUserId()) {
                            return;
                        }
                        String nickName = userInfo.nickName;
                        showCommentDialog(nickName, userInfo);
                    }
                }
            }
        });
        // Video news gets the player area in place of the top section that other styles show.
        if (news.newsStyle == 1012106) {
            initVideo();
        }
        rootView.findViewById(R.id.lin_top).setVisibility(news.newsStyle == 1012106 ? View.GONE : View.VISIBLE);
        // The badge starts from the count stored in the news; CommentListEvent later replaces it
        // with the server total.
        updateCommentCount(news.numComment);
        super.initViews();
    }

    /**
     * Keeps numComment in step so onEvent can increment it. A badge is attached only for counts
     * above 0, and one badge view is created per view hierarchy and then reused.
     */
    private void updateCommentCount(long number) {
        numComment = number;
        if (number > 0 && commentBadge != null) {
            commentBadge.setBadgeText(String.valueOf(number));
        } else if (number > 0) {
            QBadgeView badgeView = new QBadgeView(getContext());
            commentBadge = badgeView;
            badgeView.bindTarget(commentListButton)
                    .setBadgeText(String.valueOf(number))
                    .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setBadgePadding(8f, true)
                    .setBadgeGravityOffset(2f, true)
                    .setGravityOffset(0f, 1f, true)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setShowShadow(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released here as well as in onStop, and the badge is dropped so the next
        // view hierarchy builds a new one bound to its own comment button.
        releasePlayer();
        commentBadge = null;
    }

    /**
     * The current focus status goes along so the publisher page starts in the matching state.
     */
    private void openPublisher(Publisher publisher) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", publisher);
        bundle.putLong("status", status);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }

    /**
     * Shared retry listener; onSuccess and onFailure set it back once a comment load ends.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMoreWrapper.showLoading();
            // The listener is cleared while loading so repeated taps do not start parallel loads.
            // onSuccess or onFailure sets it again once the comment load finishes.
            loadMoreWrapper.setOnRetryListener(null);
            loadComments();
        }
    };

    @Override
    public void loadData() {
        if (news == null) {
            return;
        }
        ((NewsDetailPresenter) presenter).loadNewsStat(news.newsId);
        loadComments();
    }

    public void loadComments() {
        if (news == null) {
            return;
        }
        ((NewsDetailPresenter) presenter).loadComments(news.newsId, false);
    }

    private void initVideo() {
        // A fresh video starts playing on its own from the beginning, since the reset leaves no
        // saved position.
        playWhenReady = true;
        resetPlaybackPosition();

        // Inflating replaces the stub in the hierarchy; the height is set to the portrait size
        // before the first layout.
        videoContainer = ((ViewStub) rootView.findViewById(R.id.viewStub_video)).inflate();
        videoContainer.getLayoutParams().height = videoHeight;
        fullScreenButton = (ImageView) videoContainer.findViewById(R.id.iv_full_screen);
        videoBackButton = (ImageView) videoContainer.findViewById(R.id.iv_back);
        videoShareButton = (ImageView) videoContainer.findViewById(R.id.iv_share);
        videoProgress = (ProgressBar) videoContainer.findViewById(R.id.videoProgress);
        playerView = (SimpleExoPlayerView) videoContainer.findViewById(R.id.simple_player_view);

        ResInfo res = news.getVideoRes();
        if (res != null) {
            // The video address is read through getImgUrl of the video resource; without a
            // resource nothing plays and videoUrl stays null.
            videoUrl = res.getImgUrl();
            playVideo(videoUrl);
        }
        videoBackButton.setOnClickListener(this);
        // The full-screen button is checked for null, unlike the back and share buttons.
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(this);
        }
        videoShareButton.setOnClickListener(this);
    }

    public void playVideo(final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // The player, its track selector, listener and view binding are made only when no player
        // exists, for example after releasePlayer has set it to null.
        boolean needInit = player == null;
        if (needInit) {
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);

            // Create the player  创建exoplayer/实例对象/播放器
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                    LogUtil.e("onTimelineChanged");
                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                    LogUtil.e("onTracksChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    LogUtil.e("onLoadingChanged:" + isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // 4: playback ended, 3: ready
                    if (playbackState == 4) {
                        // The outer field must be named explicitly because the callback's
                        // parameter has the same name; setting it to false makes the next
                        // playVideo leave the player paused.
                        NewsDetailFragment.this.playWhenReady = false;
                        needsPrepare = true;
                        // After the end the video is prepared again from the start without
                        // playing, so it rests on its first frame.
                        resetPlaybackPosition();
                        playVideo(videoUrl);
                    } else if (playbackState == 3) {
                        // The loading spinner is hidden once the player is ready.
                        videoProgress.setVisibility(View.GONE);
                    }

                    LogUtil.e("onPlayerStateChanged:" + playWhenReady + "---" + playbackState);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    LogUtil.e("onPlayerError");
                }

                @Override
                public void onPositionDiscontinuity() {
                    LogUtil.e("onPositionDiscontinuity");
                }

                @Override
                public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
                    LogUtil.e("onPlaybackParametersChanged");
                }
            });
            playerView.setPlayer(player);

        }
        // Applied on each call, so after a release the saved play state is restored.
        player.setPlayWhenReady(playWhenReady);
        // Prepare runs only for a new player or after playback ended; a plain onResume with a live
        // player only updates the play state.
        if (needInit || needsPrepare) {
            boolean haveResumePosition = resumeWindow != -1;
            if (haveResumePosition) {
                // The seek happens before prepare, and prepare's reset flag is the inverse of
                // haveResumePosition, so a saved position is kept rather than reset to the start.
                player.seekTo(resumeWindow, resumePosition);
            }
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.upstream.DefaultDataSourceFactory mediaDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(),
                    com.google.android.exoplayer2.util.Util.getUserAgent(getContext(), getString(R.string.app_name)), bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            com.google.android.exoplayer2.source.ExtractorMediaSource videoSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(
                    Uri.parse(videoUrl), mediaDataSourceFactory, extractorsFactory, null, null);

            player.prepare(videoSource, !haveResumePosition, false);
            needsPrepare = false;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // State is read before release because the released player is discarded; a later
            // playVideo then builds a new player at this position.
            playWhenReady = player.getPlayWhenReady();
            savePlaybackPosition();
            player.release();
            player = null;
        }
    }

    private void savePlaybackPosition() {
        if (player == null) {
            return;
        }
        // The position is clamped at 0. When the isCurrentWindowSeekable() check fails, the position is stored as the
        // same marker resetPlaybackPosition uses.
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition())
                : -9223372036854775807L;
    }

    private void resetPlaybackPosition() {
        // playVideo treats window -1 as no resume position and lets prepare start from the
        // beginning.
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_detail;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void showCommentDialog(String nickName, UserInfo userInfo) {
        if (news == null) {
            return;
        }
        commentDialog = new CommentDialog(getContext(), nickName, news.newsId, userInfo);
        commentDialog.showAtBottom(getActivity());
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_share;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the player released in onStop; for non-video news videoUrl is null and this
        // does nothing.
        playVideo(videoUrl);
        if (presenter != null) {
            ((NewsDetailPresenter) presenter).saveNewsList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onNavigationClick() {
        // In landscape the back action returns to portrait through the full-screen button rather
        // than leaving the page.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenButton.performClick();
        } else {
            super.onNavigationClick();
        }
    }

    @Override
    public void onClick(View v) {
        int orientation = getResources().getConfiguration().orientation;
        if (v.getId() == R.id.iv_full_screen) {
            // Landscape switches back to portrait at the portrait height, and portrait switches to
            // landscape with the video area filling its parent; onConfigurationChanged then hides
            // or shows the content.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoContainer.getLayoutParams().height = videoHeight;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoContainer.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
        } else if (v.getId() == R.id.iv_back) {
            onNavigationClick();
        } else if (v.getId() == R.id.iv_share || v.getId() == R.id.iv_bottom_share) {
            if (news != null) {
                // Sharing is allowed only when news.status is 2; any other status shows a toast
                // instead.
                if (news.status != 2) {
                    ToastUtil.show(getContext(), R.string.cant_share_tip);
                    return;
                }
                ShareDialog2 dialog2 = new ShareDialog2(getActivity(), WebUtil.getNewsShareTitle(news),
                        WebUtil.truncateSummary(news.htmlContent),
                        AppIconHelper.getAppIconResId(),
                        WebUtil.getNewsUrl(news.newsId), true);
                dialog2.showAtBottom();
            }
        } else if (v.getId() == R.id.iv_collect) {
            // A favStatus of 1 means collected, so 0 is sent to remove it. The new state comes
            // back in onSuccess under tabId 1014101.
            if (favStatus == 1L) {
                ((NewsDetailPresenter) presenter).submitBusiOp(1014101L, 1000100106L, news.newsId, 0L);
            } else {
                ((NewsDetailPresenter) presenter).submitBusiOp(1014101L, 1000100106L, news.newsId, 1L);
            }
        } else if (v.getId() == R.id.iv_comment_list) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("news", news);
            ActivityLauncher.startCommonPageWithBundle(getContext(), CommentsFragment.class.getName(), bundle);
        } else if (v.getId() == R.id.et_comment) {
            // No nickname or user means a new comment on the news rather than a reply.
            showCommentDialog(null, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters immersive mode and hides the content layout so the video fills the
        // screen; portrait restores both.
        boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullScreen(isFullScreen);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    // 设置全屏
    public void setFullScreen(boolean isFullScreen) {
        // The cast requires the fragment to be hosted in an ISatCommonActivity.
        ISatCommonActivity activity = (ISatCommonActivity) getActivity();
        if (isFullScreen) {
            activity.enterImmersiveMode();
        } else {
            activity.setLayoutFullScreen();
        }
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof NewsStatEvent) {
            NewsStatEvent newsStatEvent = (NewsStatEvent) event;
            // The stat result sets the collect and focus state and fills the adapter with view,
            // like and dislike counts plus related authors and news.
            favStatus = newsStatEvent.isFav;
            status = newsStatEvent.status;
            updateCollectState();
            commentAdapter.setData(newsStatEvent.numView, newsStatEvent.numGood, newsStatEvent.numBad,
                    newsStatEvent.status,
                    ((NewsDetailPresenter) presenter).buildAuthorAndNewsItems(newsStatEvent.authorList, newsStatEvent.newsList));
        } else if (event instanceof BusiEvent) {
            BusiEvent busiEvent = (BusiEvent) event;
            // A collect result stores the new state, updates the button and posts a NewsListEvent
            // with 1002 on the default bus; a 1014102 result updates the focus status.
            if (busiEvent.tabId == 1014101L) {
                favStatus = busiEvent.currentStatus;
                updateCollectState();
                EventBus.getDefault().post(new NewsListEvent(1002));
            } else if (busiEvent.tabId == 1014102L) {
                status = busiEvent.currentStatus;
                commentAdapter.setFocusStatus(status);
            }
        } else if (event instanceof CommentListEvent) {
            CommentListEvent listEvent = (CommentListEvent) event;
            // The badge takes the server total, the items are replaced, and the footer shows no
            // more or load complete depending on end; the retry listener is then restored.
            updateCommentCount(listEvent.total);
            commentAdapter.setItems(((NewsDetailPresenter) presenter).buildCommentItems(listEvent.commentList));
            if (listEvent.end) {
                loadMoreWrapper.showNoMore();
            } else {
                loadMoreWrapper.showLoadComplete();
            }
            loadMoreWrapper.setOnRetryListener(refreshListener);

        }
    }

    private void updateCollectState() {
        // The button is selected only when favStatus is 1.
        collectButton.setSelected(favStatus == 1);
    }

    @Override
    public void onFailure(BaseEvent event) {
        // A failed comment load shows the footer's retry state; any other failure goes to
        // showError.
        if (event instanceof CommentListEvent) {
            loadMoreWrapper.showLoadFailed();
            loadMoreWrapper.setOnRetryListener(refreshListener);
        } else {
            showError(event);
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // A tag with no Tag object attached is ignored; otherwise a news search opens for its
        // name, and false is returned.
        Tag tag = (Tag) view.getTag();
        if (tag != null) {
            ActivityLauncher.openNewsSearch(getContext(), tag.tagName);
        }
        return false;
    }

    @Subscribe
    public void onEvent(CommentBusiEvent commentBusiEvent) {
        // One event can carry both a praised comment id and a new comment, in which case both
        // branches run.
        long commentId = commentBusiEvent.commentId;
        if (commentId != 0) {
            ((NewsDetailPresenter) presenter).praiseComment(commentId);
            commentAdapter.notifyDataSetChanged();
        }
        // New comments are only added when they belong to this news; each one raises the stored
        // count by one and refreshes the badge.
        if (news != null && commentBusiEvent.newsId == news.newsId) {
            Comment comment = commentBusiEvent.comment;
            if (comment != null) {
                ((NewsDetailPresenter) presenter).addComment(comment);
                commentAdapter.notifyDataSetChanged();
                numComment++;
                updateCommentCount(numComment);
            }
        }
    }

    @Subscribe
    public void onEvent(BusiEvent busiEvent) {
        if (news != null) {
            Publisher publisher = news.authorObj;
            OrgInfo orgInfo = news.orgObj;
            // Picks the author or organization just as the header click does, and only applies the
            // focus status when the event's publisher has the same publish id, so follows of other
            // publishers are ignored.
            Publisher pub = null;
            if (publisher != null && news.getSrcType() == 1015101L) {
                pub = publisher;
            } else if (orgInfo != null && news.getSrcType() == 1015102L) {
                pub = orgInfo;
            }
            if (pub != null && busiEvent.publisher != null) {
                if (pub.getPublishId() == busiEvent.publisher.getPublishId()) {
                    long status = busiEvent.currentStatus;
                    if (commentAdapter != null) {
                        commentAdapter.setFocusStatus(status);
                    }
                }
            }
        }
    }


}
