/*
 * Shows the paged comment list for one news item, passed in the arguments under "news", and lets
 * the user write, reply to and like comments. Loading goes through a NewsDetailPresenter that
 * calls back into this fragment through EventCallback. The presenter holds the commentList the
 * adapter displays. The refreshing flag tells the presenter and onErrorMessage whether a request
 * is a pull-to-refresh or a next page. Likes are applied locally at once, sent with submitBusiOp
 * and announced as a CommentBusiEvent, while incoming CommentBusiEvents for the same news insert
 * their comment at the top.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CommentBusiEvent;
import com.valdeza.ehealth.event.CommentListEvent;
import com.valdeza.ehealth.event.FeedbackEvent;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommentAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsDetailPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CommentDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 评论
 */
public class CommentsFragment extends BaseFragment implements EventCallback {

    EditText commentInput;

    CommonSwipeRefreshLayout refreshLayout;

    CommentAdapter commentAdapter;

    CommentDialog replyDialog;

    News news;

    /**
     * True for a first load or pull-to-refresh, false for a load-more request; it is set before
     * every loadComments call and read in onErrorMessage to pick how a failure is shown.
     */
    boolean refreshing = true;

    @Override
    public BasePresenter createPresenter() {
        return createCommentPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments news stays null, which makes loadComments show the empty page and
            // showReplyDialog do nothing.
            news = bundle.getParcelable("news");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.comment);
    }

    public NewsDetailPresenter createCommentPresenter() {
        return new NewsDetailPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comments;
    }

    @Override
    public void initViews() {
        commentInput = (EditText) rootView.findViewById(R.id.et_comment);
        // The input box does not take text itself; tapping it opens the comment dialog with no
        // hint and no addressed user.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog(null, null);
            }
        });

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);

        commentAdapter = new CommentAdapter();

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(commentAdapter, refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadComments();
            }
        });


        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                loadComments();
            }
        });

        refreshLayout.setAdapter(loadMoreAdapter);


        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                final Comment comment = commentAdapter.getComment(position);
                if(view.getId() == R.id.iv_reply) {
                    UserInfo userInfo = comment.userSendObj;
                    // Tapping reply on one's own comment does nothing.
                    if (userInfo.userId == ISATApplication.getLoginUserId()) {
                        return;
                    }
                    showReplyDialog(userInfo.nickName, userInfo);
                }else if(view.getId() == R.id.tv_thumb_number){
                    //点赞

                    comment.numGood++;
                    // The count is raised and the flag set before the request is sent, so the list
                    // shows the like at once without waiting for a reply.
                    comment.fabulous = true;

                    commentAdapter.notifyDataSetChanged();

                    ((NewsDetailPresenter)presenter).submitBusiOp(1013101L,1000100111L,comment.commentId,1L,comment);

                    // This post also reaches this fragment's own onEvent, which returns early
                    // unless the event carries this news id and a non-null comment.
                    EventBus.getDefault().post(new CommentBusiEvent(comment.commentId));
                }
            }
        });


        super.initViews();
    }

    @Override
    public void loadData() {
        // A full load always asks for the first page, and the presenter is given the news before
        // any request goes out.
        refreshing = true;
        ((NewsDetailPresenter) presenter).setNews(news);
        pageStateLayout.showLoading();
        loadComments();

    }

    private void loadComments() {
        if (news == null) {
            pageStateLayout.showEmpty();
        } else {
            ((NewsDetailPresenter) presenter).loadComments(news.newsId, refreshing);
        }
    }

    public void showReplyDialog(String hint, UserInfo addressInfo) {
        if (news == null) {
            return;
        }
        replyDialog = new CommentDialog(getContext(), hint, news.newsId, addressInfo);
        replyDialog.showAtBottom(getActivity());
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Only comment-list results stop the refresh spinner; a FeedbackEvent leaves it as it is.
        if (event instanceof CommentListEvent) {
            refreshLayout.setRefreshing(false);
        }

        if (event instanceof CommentListEvent) {
            CommentListEvent commentListEvent = (CommentListEvent) event;
            // The list shown is the presenter's commentList rather than one taken from the event;
            // the event supplies only end, which decides the footer state in showComments.
            showComments(((NewsDetailPresenter) presenter).commentList, commentListEvent.end);
        } else if (event instanceof FeedbackEvent) {
            Comment comment = ((FeedbackEvent) event).comment;
            ((NewsDetailPresenter) presenter).insertCommentAtTop(comment);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (event instanceof CommentListEvent) {
            refreshLayout.setRefreshing(false);
            showError(event, true);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed next-page load marks the load-more footer as failed instead of showing a toast;
        // a failure during a first load or refresh shows the message.
        if(!refreshing){
            refreshLayout.loadMoreFailed();
        }else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showComments(List<Comment> commentList, boolean end) {
        // An empty list switches the whole page to its empty state and leaves the adapter's
        // previous comments untouched.
        if (commentList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            commentAdapter.setComments(commentList);
        }
        // When end is set, loadMoreEnd puts the footer in its end state; otherwise
        // loadMoreComplete is called so further pages can still be requested.
        if(end){
            refreshLayout.loadMoreEnd();
        }else{
            refreshLayout.loadMoreComplete();
        }
    }


    @Subscribe
    public void onEvent(CommentBusiEvent event){

        // Events for another news item, or that carry no comment, are ignored.
        if(news == null || news.newsId != event.newsId){
            return;
        }
        Comment comment = event.comment;
        if(comment == null){
            return;
        }
        ((NewsDetailPresenter) presenter).insertCommentAtTop(comment);
        commentAdapter.notifyDataSetChanged();
    }



}
