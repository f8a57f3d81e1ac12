/*
 * Presents a two-pane browser: the left list holds categories from a dictionary request and the
 * right list holds the authors of the selected category. Selecting a category looks first in
 * authorCache, keyed by category id, and asks NewsAuthorSearchPresenter for authors only on a
 * miss. Results are cached under whichever id is selected when they arrive. When the dictionary
 * loads, the first category is selected automatically, so the right pane fills without a tap. The
 * search menu action opens the news search with type 1.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.SearchResultEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.ui.adapter.AuthorListAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FilterAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsAuthorSearchPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 健康号更多
 */
public class HealthNumberMoreFragment extends BaseFragment {

    RecyclerView leftList;

    RecyclerView rightList;

    FilterAdapter leftAdapter;

    AuthorListAdapter rightAdapter;

    /**
     * Maps a filter id to its author list and is filled in onEvent(SearchResultEvent); nothing
     * here removes entries, so going back to a category reuses its first result.
     */
    Map<Long,List<AuthorInfo>> authorCache = new HashMap<>();

    /**
     * -1 means no category has been chosen yet; results that arrive in that state are shown but
     * not cached.
     */
    long selectedFilterId = -1;

    @Override
    public BasePresenter createPresenter() {
        return createAuthorSearchPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.more_health_number);
    }

    public NewsAuthorSearchPresenter createAuthorSearchPresenter() {
        return new NewsAuthorSearchPresenter();
    }

    @Override
    public void onCommitAction() {
        ActivityLauncher.openNewsSearchWithType(getContext(),null, 1);
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_search;
    }

    @Override
    public void initViews() {
        leftList = (RecyclerView) rootView.findViewById(R.id.recycler_left);
        rightList = (RecyclerView) rootView.findViewById(R.id.recycler_right);

        leftList.setLayoutManager(createLayoutManager());
        rightList.setLayoutManager(createLayoutManager());

        leftAdapter = new FilterAdapter(false,R.drawable.list_gray_white_selector);
        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The highlight moves before the lookup, so it changes whether the authors come
                // from the cache or from a new search.
                leftAdapter.selectedIndex = position;
                leftAdapter.notifyDataSetChanged();

                Filter filter = leftAdapter.getFilter(position);
                selectedFilterId = filter.getId();

                List<AuthorInfo> authorInfoList = authorCache.get(selectedFilterId);
                // On a miss the search result arrives later in onEvent(SearchResultEvent), which
                // fills both the cache and the right list.
                if(authorInfoList == null){
                    ((NewsAuthorSearchPresenter)presenter).searchAuthorsWithType(true,null,selectedFilterId,0);
                }else{
                    rightAdapter.setAuthors(authorInfoList);
                }
            }
        });
        leftList.setAdapter(leftAdapter);

        rightAdapter = new AuthorListAdapter();
        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                AuthorInfo author = rightAdapter.getAuthor(position);
                openPublisherDetail(author);

            }
        });
        rightList.setAdapter(rightAdapter);

        rightList.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_15));

        super.initViews();
    }

    public LinearLayoutManager createLayoutManager(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadDictList();
    }

    private void openPublisherDetail(Publisher publisher) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", publisher);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }


    private void loadDictList(){

        // The request goes through a new UserPresenter rather than this fragment's presenter, so
        // its reply cannot be matched by presenter and onEvent(DictListEvent) matches it by tabId
        // instead.
        new UserPresenter().getDictList(1017L, 0L);

    }


    @Subscribe
    public void onEvent(DictListEvent event){

        if(event.tabId != 1017L){
            return;
        }
        switch (event.eventType){
            case 1000:
                ArrayList<Dict> departments = event.dictList;
                List<Filter> departments_filter = new ArrayList<>();
                // The Dict values are added to a List<Filter>, which compiles only because Dict is
                // a Filter.
                departments_filter.addAll(departments);
                leftAdapter.setFilters(departments_filter);
                if(departments_filter.size() > 0) {
                    // Simulates a tap on the first row; the null holder and view are harmless
                    // because the left listener reads only the position.
                    leftAdapter.itemClickListener.onItemClick(null, null, 0);
                }
                pageStateLayout.showContent();
                break;
            case 1001:
                showError(event);
                break;


        }

    }

    @Subscribe
    public void onEvent(SearchResultEvent event){

        // Only searches made by this fragment's presenter count, which shuts out results meant for
        // other screens.
        if(event.presenter != presenter){
            return;
        }


        switch (event.eventType) {
            case 1000:
                List<AuthorInfo> authorList = event.newsAuthorList;
                List<AuthorInfo> authorList_cache = new ArrayList<>();
                // The copy gives the cache and the adapter a list that is separate from the
                // event's list.
                authorList_cache.addAll(authorList);
                if(selectedFilterId != -1) {
                    authorCache.put(selectedFilterId, authorList_cache);
                }
                rightAdapter.setAuthors(authorList_cache);
                break;
            case 1001:
                // Search failures show a toast rather than switching the page to its error state,
                // so the category list stays usable.
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_more_health_number;
    }
}
