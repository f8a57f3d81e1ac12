/*
 * Paged news list that works either as a favourites list or as a filtered feed, chosen by the
 * category argument's cate type. Results come through the EventCallback interface:
 * NewsListPresenter is built with this fragment and calls onSuccess or onFailure, which separate
 * IM-share replies from list replies. When the category carries an account, tapping an item shares
 * it to that IM chat and the screen closes on success. Otherwise the tap opens one of two detail
 * pages.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.NewsListEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.NewsListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.NewsListPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ToastUtil;
import com.valdeza.lib.util.Toaster;

import java.util.List;

/**
 * 资讯列表
 */
public class NewsListFragment extends BaseFragment implements EventCallback{
    CommonSwipeRefreshLayout refreshLayout;

    LinearLayout topLayout;

    NewsListAdapter newsAdapter;

    long categoryId;

    long authorId;
    long orgId;

    String cateType;

    String cateKey;

    int type;

    boolean isRefresh = true;

    /**
     * Parcelable category from the arguments. onCreate copies its id, key, cate type and account
     * into the fields below.
     */
    Category category;

    /**
     * A non-empty account makes item taps share the news into an IM chat instead of opening its
     * details.
     */
    String account;

    // 是否是收藏
    boolean isCollect = false;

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
        if(bundle!=null) {
            category = bundle.getParcelable("category");
            // A cate type of "collect" makes requestData load the favourites list instead of the
            // filtered news list.
            isCollect = category.getCateType().equals("collect");
            account = category.account;
            authorId = bundle.getLong("authorId");
            orgId = bundle.getLong("orgId");
            type = bundle.getInt("type");
            categoryId = category.id;
            cateKey = category.key;
            cateType = category.getCateType();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_teaching_materials);
    }

    public NewsListPresenter newPresenter(){
        return new NewsListPresenter(this);
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        // the top bar stays hidden for both list kinds
        topLayout.setVisibility(isCollect?View.GONE:View.GONE);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(),
                R.dimen.divider, R.dimen.divider_10));
        newsAdapter = new NewsListAdapter();
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(newsAdapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
               requestData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestData();
            }
        });
        newsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                News news = newsAdapter.getNews(position);
                // 分享到IM聊天，此时不是跳转
                if(!TextUtils.isEmpty(account)){
                    ((NewsListPresenter) presenter).shareToIm(news.newsId,account);
                    return;
                }
                // The detail page receives a copy, while the list's own item is marked as viewed
                // and the adapter is refreshed. This way the row shows as viewed without changing
                // the object that was handed on.
                News clone = news.clone();
                news.view = true;
                Bundle bundle = new Bundle();
                bundle.putParcelable("news",clone);
                // Items whose view type is 1012105 open NewsDetailFragment2, and all other items
                // open NewsDetailFragment.
                if(1012105 ==newsAdapter.getItemViewType(position))
                    ActivityLauncher.startCommonPageWithBundle(getContext(),NewsDetailFragment2.class.getName(),bundle);
                else ActivityLauncher.startCommonPageWithBundle(getContext(),NewsDetailFragment.class.getName(),bundle);
                newsAdapter.notifyDataSetChanged();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    private void requestData(){
        // The favourites request takes only the refresh flag, while the filtered feed sends every
        // filter field read in onCreate.
        if(isCollect){
            ((NewsListPresenter) presenter).loadFavList(isRefresh);
        }else ((NewsListPresenter) presenter).loadNewsListWithFilter(isRefresh,categoryId,authorId,orgId,cateType,cateKey,type);
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // The full-page loading state shows on every loadData, whereas load-more keeps the current
        // list on screen.
        pageStateLayout.showLoading();
        requestData();
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        }
        else{
            Toaster.show(getContext(),errorMessage);
        }
    }

    public void showNews(List<News> newsList,boolean isLastPage){
        if(newsList.size() == 0){
            pageStateLayout.showEmpty();
        }
        else{
            pageStateLayout.showContent();
            newsAdapter.setNewsList(newsList);
        }
        if(isLastPage){
            refreshLayout.loadMoreEnd();
        }else{
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the presenter is asked to save the current news list.
        if(presenter!=null) ((NewsListPresenter) presenter).saveNewsList();
    }

    public long getCategoryId(){
        return categoryId;
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Any event that is not an ImShareEvent is cast to NewsListEvent, so only these two kinds
        // may reach this callback. The refresh spinner is stopped before the page is shown.
        if (event instanceof ImShareEvent) {
            ToastUtil.showWithIcon(getContext(),R.string.send_success,R.drawable.ic_recharge_success);
            onNavigationClick();
        } else{
            refreshLayout.setRefreshing(false);
            NewsListEvent event0 = (NewsListEvent) event;
            showNews(event0.newsList,event0.end);
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        // A failed IM share only shows a toast and keeps the screen open. A failed list load stops
        // the spinner and goes through showError.
        if (event instanceof ImShareEvent) {
            Toaster.show(getContext(),ActivityLauncher.getErrorMessage(getContext(),event));
        }else {
            refreshLayout.setRefreshing(false);
            showError(event, true);
        }
    }
}
