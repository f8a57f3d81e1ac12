/*
 * Paged list of authors that match a search key passed in the arguments, with a top bar that shows
 * only when a title is given. Pull-to-refresh is switched off, so paging goes through the
 * load-more footer only. loadData requests the first page and load-more requests the next. The
 * NewsAuthorSearchPresenter's reply arrives as a SearchResultEvent that fills the
 * AuthorListAdapter, and tapping an author opens the publisher page for that author.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SearchResultEvent;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.ui.adapter.AuthorListAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.NewsAuthorSearchPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.Toaster;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索作者
 */
public class AuthorSearchFragment extends BaseFragment{
    CommonSwipeRefreshLayout refreshLayout;

    AuthorListAdapter adapter;

    /**
     * Both come from the arguments, and a null or empty title hides the top bar.
     */
    String key;
    String title;

    /**
     * True for the first page and false for load-more; onErrorMessage uses it to decide how an
     * error is shown.
     */
    boolean isRefresh = true;

    @Override
    public com.valdeza.ehealth.ui.presenter.BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            key = bundle.getString("key");
            title = bundle.getString("title");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public NewsAuthorSearchPresenter newPresenter(){
        return new NewsAuthorSearchPresenter();
    }

    @Override
    public void initViews() {
        if(TextUtils.isEmpty(title)){
            rootView.findViewById(R.id.lin_top).setVisibility(View.GONE);
        }
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Disabling the swipe layout turns off the pull-to-refresh gesture, so no refresh listener
        // is set.
        refreshLayout.setEnabled(false);
        adapter = new AuthorListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(),
                R.dimen.divider, 0));
        refreshLayout.setLayoutManager(layoutManager);
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter,refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestData();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                AuthorInfo author = adapter.getAuthor(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("publisher",author);
                ActivityLauncher.startCommonPageWithBundle(getContext(),PublisherFragment.class.getName(),bundle);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        isRefresh = true;
        requestData();
    }

    public void requestData(){
        // The full-page loading state appears only while the list is still empty, so a load-more
        // keeps the authors already shown.
        if(adapter.getItemCount()==0)
        pageStateLayout.showLoading();
        ((NewsAuthorSearchPresenter) presenter).searchAuthors(isRefresh,key);
    }

    @Subscribe
    public void onEvent(SearchResultEvent event){
        // Replies from other presenters are ignored. Type 1000 carries the page and the end flag,
        // and 1001 goes to showError.
        if(event.presenter != presenter) return;
        switch (event.eventType){
            case 1000:
                showAuthors(event.newsAuthorList,event.end);
                break;
            case 1001:
                showError(event,true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        // A failed load-more marks the footer as failed, while a failed first load shows a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        }
        else{
            Toaster.show(getContext(),errorMessage);
        }
    }

    public void showAuthors(List<AuthorInfo> authorList, boolean isLastPage){
        // An empty result shows the empty state without clearing the adapter, and isLastPage then
        // sets the footer to end or complete.
        if(authorList.size() == 0){
            pageStateLayout.showEmpty();
        }
        else{
            pageStateLayout.showContent();
            adapter.setAuthors(authorList);
        }
        if(isLastPage){
            refreshLayout.loadMoreEnd();
        }else{
            refreshLayout.loadMoreComplete();
        }
    }
}
