/*
 * Lists the user's saved news items through a NewsListPresenter that reports back by
 * EventCallback, with a count line and a row above the list that opens PublisherFragment. Every
 * load calls loadFavList(true) and replaces the whole list: the first load, a pull-to-refresh, or
 * a NewsListEvent of type 1002 from the bus. Because of this, load-more is always put in its end
 * state. Tapping an item marks it as viewed and opens one of two detail pages, chosen by the
 * adapter's view type.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.NewsListEvent;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.NewsListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsListPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的素材
 */
public class MineNewsFragment extends BaseFragment implements View.OnClickListener, EventCallback {

    TextView countText;

    RelativeLayout newsLibraryLayout;

    CommonSwipeRefreshLayout refreshLayout;

    NewsListAdapter newsAdapter;


    @Override
    public BasePresenter createPresenter() {
        return createNewsPresenter();
    }


    @Override
    public String getTitle() {
        return getString(R.string.teaching_materials);
    }

    public NewsListPresenter createNewsPresenter() {
        return new NewsListPresenter(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_news;
    }

    @Override
    public void initViews() {
        countText = (TextView) rootView.findViewById(R.id.tv_number);
        newsLibraryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_news_library);
        newsLibraryLayout.setOnClickListener(this);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_10));

        newsAdapter = new NewsListAdapter();

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(newsAdapter, refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        newsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                News news = newsAdapter.getNews(position);
                // The clone is taken before view is set, so the copy passed on keeps its earlier
                // view value while the list row shows as viewed after notifyDataSetChanged.
                News newsCopy = news.clone();
                news.view = true;
                Bundle bundle = new Bundle();
                bundle.putParcelable("news", newsCopy);
                if (1012105 == newsAdapter.getItemViewType(position)) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment2.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
                }
                newsAdapter.notifyDataSetChanged();
            }
        });

        refreshLayout.setAdapter(loadMoreAdapter);

        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadNews();
    }

    private void loadNews() {
        ((NewsListPresenter) presenter).loadFavList(true);
    }

    public void showNews(List<News> newsList) {
        if (newsList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            newsAdapter.setNewsList(newsList);
        }
        // Each load returns the full list at once, so the footer is set to its end state every
        // time, even when the list is empty.
        refreshLayout.loadMoreEnd();
    }


    @Override
    public void onSuccess(BaseEvent event) {
        refreshLayout.setRefreshing(false);
        // The cast assumes the presenter reports only a NewsListEvent through onSuccess; the count
        // line shows the size of that list, for example 0 when nothing is saved.
        NewsListEvent newsListEvent = (NewsListEvent) event;
        countText.setText(getString(R.string.mine_news_lib, newsListEvent.newsList.size()));
        showNews(newsListEvent.newsList);
    }

    @Override
    public void onFailure(BaseEvent event) {
        refreshLayout.setRefreshing(false);
        showError(event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_news_library:
                ActivityLauncher.startCommonPage(getContext(), PublisherFragment.class.getName());
                break;

        }
    }

    @Subscribe
    public void onEvent(NewsListEvent newsListEvent) {
        // Other NewsListEvent types are ignored; type 1002 triggers a full reload, which also
        // refreshes the count line.
        if (newsListEvent.eventType == 1002) {
            loadNews();
        }
    }
}
