/*
 * Runs paged author searches and keeps every page's results in one list. searchAuthorsWithType
 * builds the request from the stored page counter, and the reply comes back through onSuccess.
 * There handleSearchResult clears or extends authorList, moves the counter on and sets the event's
 * end flag before the base class sees the event.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.SearchResultEvent;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.param.SearchRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class NewsAuthorSearchPresenter extends BasePresenter {

    /**
     * Next page to request. It only advances when a reply succeeds, so after a failed request the
     * next call asks for the same page again.
     */
    private int pageNum = 1;
    List<AuthorInfo> authorList = new ArrayList<>();
    /**
     * Kept from the last request so the reply handler knows whether to drop the pages gathered so
     * far.
     */
    boolean isRefresh;


    /**
     * Uses type 0 and a page size of 10, which matches the 10-item end check in
     * handleSearchResult.
     */
    public void searchAuthors(boolean isRefresh, String key) {
        searchAuthorsWithType(isRefresh, key, 0L, 10);
    }

    public void searchAuthorsWithType(boolean isRefresh, String key, long type, int pageSize) {
        this.isRefresh = isRefresh;
        SearchRequest request = new SearchRequest(key);
        request.pageNum = pageNum;
        request.pageSize = pageSize;
        request.type = type;
        if (isRefresh) {
            request.pageNum = 1;
        }

        //pageSize 为 0 时请求全部数据
        if (pageSize == 0) {
            request.pageSize = Integer.MAX_VALUE;
        }

        Subscription subscription = getApiClient().send("newsAuthorSearch.mo", request, SearchResultEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SearchResultEvent) {
            handleSearchResult((SearchResultEvent) event);
        }
        super.onSuccess(event);
    }

    private void handleSearchResult(SearchResultEvent event) {
        List<AuthorInfo> list = event.newsAuthorList;

        if (isRefresh) {
            authorList.clear();
            pageNum = 1;
        }

        // The increment runs after the reset, so a refresh reply leaves the counter at 2, ready
        // for the second page.
        pageNum++;

        // A page of exactly 10 leaves end false so another page can be requested. A page of 7, or
        // an empty one, marks the end.
        if (list != null && list.size() > 0) {
            authorList.addAll(list);

            //判断是否加载结束，每页10条
            event.end = (list.size() != 10);

        } else {
            //没有更多数据
            event.end = true;
        }

        //赋值作者列表
        event.newsAuthorList = authorList;
    }
}
