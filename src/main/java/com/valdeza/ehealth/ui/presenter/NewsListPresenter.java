/*
 * Loads paged news lists by topic, author, organisation, search term or style, plus the user's
 * favourites. Each page is merged with locally stored state through NewsDao and added to newsList.
 * A favourites reply is rewrapped as a NewsListEvent with code 1000 so it follows the same paging
 * path. Every success and failure is then forwarded to the EventCallback given at construction.
 * All request kinds share the refresh flag and the page counter, so the latest request decides how
 * the next reply is paged.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.NewsListEvent;
import com.valdeza.ehealth.model.database.NewsDao;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.param.FavListRequest;
import com.valdeza.ehealth.model.param.ImShareRequest;
import com.valdeza.ehealth.model.param.NewsListRequest;
import com.valdeza.ehealth.network.api.EventCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class NewsListPresenter extends BasePresenter {
    private NewsDao newsDb;

    private EventCallback listener;

    /**
     * 当前页面
     */
    private int pageNum = 1;

    private List<News> newsList = new ArrayList<>();

    boolean isRefresh;

    public NewsListPresenter(EventCallback listener) {
        this.listener = listener;
        newsDb = NewsDao.newInstance();
    }

    /**
     * 加载我的收藏
     */
    public void loadFavList(boolean isRefresh) {
        this.isRefresh = isRefresh;
        // The favourites request carries no page number, yet its reply still advances pageNum in
        // handleNewsList.
        FavListRequest request = new FavListRequest(1014101L, 1000100106L);
        Subscription subscription = getApiClient().send("myFavList.mo", request, FavListsEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载资讯列表
     *
     * @param type 请求类型, 1021-重头加载新闻，1023-搜索新闻，1031-按作者查询新闻，1041-按机构查询新闻
     */
    private void loadNewsList(boolean isRefresh, long tpId, long authorId, long orgId, String newsStyle, int type, int pageSize, String subject) {
        this.isRefresh = isRefresh;
        NewsListRequest request = new NewsListRequest();
        request.tpId = tpId;
        request.authorId = authorId;
        request.orgId = orgId;
        request.newsStyle = newsStyle;
        request.searchKey = subject;
        request.type = type;

        request.pageNum = pageNum;
        request.pageSize = pageSize;
        if (isRefresh) {
            request.pageNum = 1;
        }

        if (request.newsStyle != null && request.newsStyle.equals("focus")) {
            request.newsStyle = "0";
        }

        Subscription subscription = getApiClient().send("newsList.mo", request, NewsListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadNewsListByOrg(long orgId, int type, int pageSize) {
        // Always a refresh from page 1 with style "0", and with no topic, author or search term.
        loadNewsList(true, 0, 0, orgId, "0", type, pageSize, null);
    }

    public void loadNewsListWithFilter(boolean isRefresh, long tpId, long authorId, long orgId, String newsStyle, String subject, int type) {
        //未指定type时根据搜索词、作者、机构确定
        if (type == 0) {
            type = 1021;
            if (!TextUtils.isEmpty(subject)) {
                type = 1023;
            } else if (authorId != 0) {
                type = 1031;
            } else if (orgId != 0) {
                type = 1041;
            }
        }
        // The page size is fixed at 10 here, which matches the end check in handleNewsList.
        loadNewsList(isRefresh, tpId, authorId, orgId, newsStyle, type, 10, subject);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof FavListsEvent) {
            FavListsEvent event1 = (FavListsEvent) event;
            NewsListEvent event2 = new NewsListEvent(1000);
            event2.newsList = event1.newsList;
            event = event2;
        }

        if (event instanceof NewsListEvent) {
            NewsListEvent event2 = (NewsListEvent) event;
            //合并本地状态
            newsDb.mergeNewsState(event2.newsList);

            handleNewsList(event2);
        }

        //如果当前页存在listener，就回调到对应的界面
        if (listener != null) {
            listener.onSuccess(event);
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (listener != null) {
            listener.onFailure(event);
        }
    }

    /**
     * Pages are appended to newsList, and the event leaves carrying the whole gathered list rather
     * than just the new page. end becomes true when the page is empty or its size differs from 10.
     */
    private void handleNewsList(NewsListEvent event) {
        List<News> list = event.newsList;

        // A refresh drops earlier pages, and the increment below then leaves pageNum at 2 for the
        // next request.
        if (isRefresh) {
            newsList.clear();
            pageNum = 1;
        }

        pageNum++;

        if (list != null && list.size() > 0) {
            newsList.addAll(list);

            //判断是否加载结束，每页10条
            event.end = (list.size() != 10);

        } else {
            //没有更多数据
            event.end = true;
        }

        //赋值新闻列表
        event.newsList = newsList;
    }

    /**
     * Saves the state of every news item gathered so far, not just the last page.
     */
    public void saveNewsList() {
        newsDb.mergeNewsState(newsList);
    }

    public void shareToIm(long id, String accountTo) {
        ImShareRequest request = new ImShareRequest();
        request.id = id;
        request.accountTo = accountTo;
        // The ImShareEvent reply is not a list event, so onSuccess passes it to the listener
        // unchanged.
        request.shareType = 100L;
        Subscription subscription = getApiClient().send("imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }
}
