/*
 * Drives the news detail screen. It builds an ordered list of numbered layout item types for the
 * article, its authors, related news and comments. It also loads stats, details and paged
 * comments, and submits user operations through the business log endpoint. Replies arrive in
 * onSuccess, which updates the current news and the NewsDao store and then forwards the event to
 * the EventCallback passed to the constructor. A NewsInfoEvent is forwarded before the null-news
 * check, so it reaches the screen even before setNews or buildLayoutItems has run. submitBusiOp
 * stores the busi type, pending comment and focus or collect status in fields, and the reply is
 * read against whatever values the latest call stored.
 */
package com.valdeza.ehealth.ui.presenter;

import android.app.Activity;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.CommentListEvent;
import com.valdeza.ehealth.event.NewsInfoEvent;
import com.valdeza.ehealth.event.NewsStatEvent;
import com.valdeza.ehealth.model.database.NewsDao;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.NewsDetailLayoutItem;
import com.valdeza.ehealth.model.param.BusiLogRequest;
import com.valdeza.ehealth.model.param.ListRequest;
import com.valdeza.ehealth.model.param.NewsStatRequest;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.EventActions;
import com.valdeza.lib.ui.ToastUtil;
import com.valdeza.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsDetailPresenter extends BasePresenter {
    /**
     * Related news from the last NewsStatEvent. It is null until one arrives, and saveNewsList
     * passes it as it is to mergeNewsState.
     */
    List<News> newsList;
    /**
     * Current article. While it is null, onSuccess drops every event except NewsInfoEvent without
     * telling the listener.
     */
    News news;

    /**
     * Every build and add method appends to this one list and returns it, so the list grows with
     * each build call rather than being replaced.
     */
    List<NewsDetailLayoutItem> layoutItems = new ArrayList<>();

    NewsDao newsDb;

    //评论相关
    boolean isRefresh;

    /**
     * 当前页面
     */
    private int pageNum = 1;
    /**
     * Comments gathered across pages. insertCommentAtTop and praiseComment also change it locally.
     */
    public List<Comment> commentList = new ArrayList<>();

    EventCallback listener;

    /**
     * 缓存待评论项，如果成功直接保存到数据库
     */
    Comment pendingComment;

    /**
     * These three fields are stored by submitBusiOp and read back in onSuccess to choose how the
     * reply is handled and which toast to show.
     */
    long busiType;

    long focusStatus;

    long collectStatus;

    /**
     * The listener may be null. Every forward checks it first.
     */
    public NewsDetailPresenter(EventCallback listener) {
        this.listener = listener;
        newsDb = NewsDao.newInstance();
    }

    /**
     * Must be called, or buildLayoutItems run, before onSuccess will handle any reply other than
     * NewsInfoEvent.
     */
    public void setNews(News news) {
        this.news = news;
    }

    /**
     * Width of one image when three share a row, after subtracting 40dp converted to pixels. For
     * example, if that converts to 120px, a 1080px-wide screen gives (1080 - 120) / 3 = 320px.
     */
    public int getImageWidth(Activity activity) {
        return (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(activity, 40.0F)) / 3;
    }


    /**
     * 根据新闻的一些信息，组合资讯界面的Item
     */
    public List<NewsDetailLayoutItem> buildLayoutItems(News news) {
        this.news = news;
        // The type-1 item always comes first. Types 2 and 3 follow only for styles other than
        // 1012106, and type 2 also needs a non-empty tag list.
        addNewsItem(1, news);
        //视频资讯（1012106）没有标签区域和导语区域
        if (news.newsStyle != 1012106) {
            if (news.tagList != null && news.tagList.size() > 0) {
                addNewsItem(2, news);
            }
            addNewsItem(3, news);
        }

        return layoutItems;
    }

    public void addNewsItem(int itemType, News news) {
        addItem(itemType, null, news, null);
    }

    public void addItem(int itemType, List<AuthorInfo> authorList, News news, Comment comment) {
        insertItem(itemType, authorList, news, comment, 0);
    }

    /**
     * A pos of 0 means append, not insert at the head, so this method cannot place an item at
     * index 0. Any other pos shifts later items right and must lie between 0 and the list size.
     */
    public void insertItem(int itemType, List<AuthorInfo> authorList, News news, Comment comment, int pos) {
        NewsDetailLayoutItem item = new NewsDetailLayoutItem();
        item.type = itemType;
        item.news = news;
        item.authorList = authorList;//作者信息赋值
        item.comment = comment;
        if (pos != 0) {
            layoutItems.add(pos, item);
        } else {
            layoutItems.add(item);
        }
    }

    /**
     * 加载资讯统计信息
     */
    public void loadNewsStat(long newsId) {
        NewsStatRequest request = new NewsStatRequest(newsId);
        Subscription subscription = getApiClient().send("newsStat.mo", request, NewsStatEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 构建作者及更多新闻
     */
    public List<NewsDetailLayoutItem> buildAuthorAndNewsItems(List<AuthorInfo> authorList, List<News> newsList) {
        //添加作者区域
        if (authorList != null && authorList.size() > 0) {
            // The author area adds two items, types 4 and 5, which share the same author list and
            // the current news.
            addItem(4, authorList, news, null);
            addItem(5, authorList, news, null);
        }

        //添加更多新闻及新闻循环Item
        if (newsList != null && newsList.size() > 0) {
            // Reads the current news, so setNews or buildLayoutItems must have run first.
            if (news.newsStyle != 1012106) {
                //非视频类型的更多新闻标题
                addItem(6, null, news, null);
            } else {
                //视频类型的更多视频标题
                addItem(7, null, news, null);
            }

            for (News other : newsList) {
                // Adds one type-8 item per related article, each carrying that article rather than
                // the current one.
                addItem(8, null, other, null);
            }
        }

        return layoutItems;
    }

    public List<NewsDetailLayoutItem> buildCommentItems(List<Comment> comments) {
        if (comments != null && comments.size() > 0) {
            for (Comment comment : comments) {
                // Comments become type-9 items appended to the end of the list.
                addItem(9, null, null, comment);
            }
        }

        return layoutItems;
    }

    /**
     * 提交点赞、评论、分享操作，需要绑定的业务ID
     */
    public void submitBusiOp(long opType, long busiType, long busiId, long status, Comment pendingComment) {
        //收藏和关注采用不一样的字段区分状态
        if (opType == 1014101L) {
            collectStatus = status;
        } else if (opType == 1014102L) {
            focusStatus = status;
        }

        this.busiType = busiType;
        this.pendingComment = pendingComment;

        BusiLogRequest request = new BusiLogRequest();
        request.busiId = busiId;
        request.busiType = busiType;
        // opTable is 2 for busiType 1000100108 or 1000100111, and 1 for any other type.
        request.opTable = busiType != 1000100108L && busiType != 1000100111L ? 1 : 2;
        request.status = status;
        request.opType = opType;
        // Built by hand so the op type travels with the reply as tabId, which onSuccess branches
        // on. The work runs on io, and results arrive on the main thread where the toasts are
        // shown.
        Subscription subscription = getApiClient().fetch("busiLog.mo", request, BusiEvent.class, false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(EventActions.successCallbackWithTab(request.opType, this),
                        EventActions.errorCallbackWithTab(new BusiEvent(), request.opType, this));
        subscriptions.add(subscription);
    }

    public void submitBusiOp(long opType, long busiType, long busiId, long status) {
        // Reuses the pending comment kept from the previous call, so a comment stored earlier
        // stays attached to later operations.
        submitBusiOp(opType, busiType, busiId, status, pendingComment);
    }

    public void saveNews(News news) {
        newsDb.saveNews(news);
    }

    public void saveNewsList() {
        // Writes back the related list from the last stats reply, which is null if no reply has
        // arrived.
        newsDb.mergeNewsState(newsList);
    }

    /**
     * 加载评论列表
     */
    public void loadComments(long newsId, boolean isRefresh) {
        // The page counter only advances in handleCommentList, so after a failed load the next
        // call asks for the same page again.
        this.isRefresh = isRefresh;
        ListRequest request = new ListRequest();
        request.busiId = newsId;

        request.pageNum = pageNum;
        if (isRefresh) {
            request.pageNum = 1;
        }

        Subscription subscription = getApiClient().send("commentList.mo", request, CommentListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载资讯详情信息
     */
    public void loadNewsInfo(long newsId) {
        NewsStatRequest request = new NewsStatRequest(newsId);
        // Sends the same id-only request type as loadNewsStat, but to a different endpoint.
        Subscription subscription = getApiClient().send("newsInfoGet.mo", request, NewsInfoEvent.class, this);
        subscriptions.add(subscription);
    }


    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof NewsInfoEvent) {
            if (listener != null) {
                listener.onSuccess(event);
            }
            return;
        }

        if (news == null) return;

        if (event instanceof BusiEvent) {
            BusiEvent event2 = (BusiEvent) event;
            // tabId holds the op type that submitBusiOp attached through EventActions, not a tab
            // from the server.
            if (event.tabId == 1013103L) {
                news.view = true;
                //保存到数据库
                saveNews(news);
            } else if (event.tabId == 1013101L || event.tabId == 1013102L) {
                // With busiType 1000100111 these two op types save the pending comment. With any
                // other busi type, the op type itself is stored as the news's praise status.
                if (busiType == 1000100111L) {
                    //更新评论
                    if (pendingComment != null) {
                        saveComment(pendingComment);
                    }
                } else {
                    news.praiseStatus = event.tabId;
                    //更新点赞
                    saveNews(news);
                }
            } else if (event.tabId == 1014102L) {//关注
                if (focusStatus == 1) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.focus_success);
                } else {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.cancel_focus_success);
                }
                // The status stored at submit time is copied onto the reply so the listener sees
                // the new state.
                event2.currentStatus = focusStatus;
            } else if (event.tabId == 1014101L) {//收藏
                if (collectStatus == 1) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.collect_success);
                } else {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.cancel_collect_success);
                }

                event2.currentStatus = collectStatus;
            }
        } else if (event instanceof NewsStatEvent) {
            newsList = ((NewsStatEvent) event).newsList;
            //将服务端返回的状态保存到数据库里面去
            newsDb.mergeNewsState(newsList);
        } else if (event instanceof CommentListEvent) {
            //评论列表，合并按钮状态
            CommentListEvent event2 = (CommentListEvent) event;
            List<Comment> commentList = event2.commentList;
            // Local comment state is merged before paging, so the gathered list holds the merged
            // entries.
            newsDb.mergeCommentState(commentList);

            handleCommentList(event2);
        }
        //如果当前页存在listener，就回调到对应的界面
        if (listener != null) {
            // Every event that passes the null-news check reaches the listener here, including
            // types not handled above.
            listener.onSuccess(event);
        }
    }

    private void saveComment(Comment comment) {
        newsDb.saveComment(comment);
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (listener != null) {
            listener.onFailure(event);
        }
    }

    private void handleCommentList(CommentListEvent event) {
        List<Comment> list = event.commentList;

        // A refresh drops earlier pages before appending, and the increment below then leaves
        // pageNum at 2.
        if (isRefresh) {
            commentList.clear();
            pageNum = 1;
        }

        pageNum++;

        // A page of exactly 10 leaves end false so another page can be requested. Fewer items, or
        // none, set end true.
        if (list != null && list.size() > 0) {
            commentList.addAll(list);

            //判断是否加载结束，每页10条
            event.end = (list.size() != 10);

        } else {
            //没有更多数据
            event.end = true;
        }
    }

    /**
     * 新增评论
     */
    public void addComment(Comment comment) {
        //插入到第一个评论项的位置，没有评论项则添加到末尾
        if (layoutItems != null) {
            // Finds the first type-9 item and inserts at its index, which puts the new comment
            // above all existing ones. If no comment item exists, the new one is appended after
            // everything else.
            boolean added = false;
            for (int i = 0; i < layoutItems.size(); i++) {
                NewsDetailLayoutItem item = layoutItems.get(i);
                if (item.type == 9) {
                    added = true;
                    insertItem(9, null, null, comment, i);
                    break;
                }
            }

            if (!added) {
                addItem(9, null, null, comment);
            }
        }
    }

    public void insertCommentAtTop(Comment comment) {
        // Changes only the paged comment list. addComment updates the layout items separately.
        commentList.add(0, comment);
    }

    public void praiseComment(long commentId) {
        for (Comment comment : commentList) {
            // Only the first comment with a matching id is marked, and its numGood goes up by one.
            // If no comment matches, nothing changes.
            if (comment.commentId == commentId) {
                comment.fabulous = true;
                comment.numGood = comment.numGood + 1;
                break;
            }
        }
    }
}
