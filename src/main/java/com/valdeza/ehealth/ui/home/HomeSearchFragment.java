/*
 * Runs a keyword search across hospitals, doctors, news authors and news and shows the results as
 * grouped sections. A query starts from the search icon, the keyboard's search action or the
 * error-state retry, passes through performSearch and doSearch to HomeSearchPresenter, and returns
 * as a HomeSearchEvent. Each successful event rebuilds resultItems with one sub-adapter per
 * non-empty category, each with its own handler for single results, and hands that list to the
 * RelateAdapter. Tapping a section opens the full results page for that category with the text
 * currently in the search box.
 */
package com.valdeza.ehealth.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HomeSearchEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.adapter.HospitalAdapter;
import com.valdeza.ehealth.ui.adapter.NewsListAdapter;
import com.valdeza.ehealth.ui.adapter.RelateAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment2;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HomeSearchPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HomeSearchFragment extends BaseFragment implements View.OnClickListener {

    EditText searchInput;
    ImageView searchButton;
    ImageView backButton;
    CommonSwipeRefreshLayout refreshLayout;
    RecyclerView resultRecycler;
    RelateAdapter resultAdapter;
    /**
     * Sub-adapters for the current results, in the order hospitals, doctors, authors, news. It is
     * cleared and refilled on every successful search, and its size decides whether doSearch shows
     * the loading state.
     */
    List<BaseRecyclerAdapter> resultItems = new ArrayList<>();

    @Override
    public String getTitle() {
        // No title is returned; the layout carries its own back and search buttons.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_search;
    }

    @Override
    public BasePresenter createPresenter() {
        return newSearchPresenter();
    }

    public HomeSearchPresenter newSearchPresenter() {
        return new HomeSearchPresenter();
    }

    @Override
    public void initViews() {
        this.backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(this);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Turns off the swipe gesture; the layout still receives the LoadMoreAdapter further down.
        refreshLayout.setEnabled(false);
        resultRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        resultRecycler.setLayoutManager(linearLayoutManager);
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                // Keeps the cursor at the end of the text after every edit.
                Selection.setSelection(editable, editable.length());
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other editor actions fall through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        resultAdapter = new RelateAdapter();
        resultAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Each RelateAdapter row is a whole category adapter, so its class decides which
                // full-results page opens. The key is read from the input at tap time, so text
                // edited after the search is what gets passed on. An adapter of any other class
                // does nothing.
                BaseRecyclerAdapter adapter = resultAdapter.getItem(position);
                Bundle bundle = new Bundle();
                String key = searchInput.getText().toString();
                bundle.putString("key", key);
                if (adapter instanceof HospitalAdapter) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), MoreOrgFragment.class.getName(), bundle);
                } else if (adapter instanceof DoctorAdapter) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorListFragment.class.getName(), bundle);
                } else if (adapter instanceof NewsListAdapter) {
                    ActivityLauncher.openNewsSearch(getContext(), key);
                } else if (adapter instanceof com.valdeza.ehealth.ui.adapter.AuthorListAdapter) {
                    // Authors reuse the news search, with type 1.
                    ActivityLauncher.openNewsSearchWithType(getContext(), key, 1);
                }
            }
        });
        // The result adapter is wrapped together with the refresh layout, and resetLoadState runs
        // once after the wrapper is attached.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(resultAdapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.resetLoadState();
        super.initViews();
    }

    @Override
    public void onErrorClick() {
        // Retrying from the error state reruns the search with whatever text is in the box.
        performSearch();
    }

    private void performSearch() {
        String key = searchInput.getText().toString();
        /* 若关键字为空，则提示输入 */
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_search_tip);
        } else {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            doSearch(key);
        }
    }

    private void doSearch(String key) {
        // Loading is shown only while there are no results; later searches keep the previous
        // results on screen until the event replaces them.
        if (resultItems.size() == 0) {
            pageStateLayout.showLoading();
        }
        ((HomeSearchPresenter) presenter).searchHome(key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_search:
                performSearch();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(HomeSearchEvent event) {
        // Case 1000 rebuilds the sections; case 1001 shows the error state.
        switch (event.eventType) {
            case 1000:
                // Content is shown first; if every category turns out empty, the check after
                // setItems switches to the empty state.
                pageStateLayout.showContent();
                resultItems.clear();
                final List<OrgInfo> orgList = event.orgList;
                if (orgList != null && orgList.size() > 0) {
                    // Each section gets a fresh adapter, captured as final so its own listener can
                    // look up the tapped item by position.
                    final HospitalAdapter adapter = new HospitalAdapter(false);
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                            OrgInfo org = adapter.getOrg(position);
                            ActivityLauncher.openOrgHome(getContext(), org);
                        }
                    });
                    adapter.setOrgs(orgList);
                    resultItems.add(adapter);
                }
                final List<DoctorDetail> doctorList = event.doctorList;
                if (doctorList != null && doctorList.size() > 0) {
                    final DoctorAdapter doctorAdapter = new DoctorAdapter(false, false);
                    doctorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                            DoctorDetail doctor = doctorAdapter.getDoctor(position);
                            ActivityLauncher.openDoctorDetailDefault(getContext(), doctor.userId);
                        }
                    });
                    doctorAdapter.setDoctors(doctorList);
                    resultItems.add(doctorAdapter);
                }
                final List<AuthorInfo> newsAuthorList = event.newsAuthorList;
                if (newsAuthorList != null && newsAuthorList.size() > 0) {
                    final com.valdeza.ehealth.ui.adapter.AuthorListAdapter authorListAdapter = new com.valdeza.ehealth.ui.adapter.AuthorListAdapter();
                    authorListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, View view,
                                                int position) {
                            AuthorInfo authorInfo = authorListAdapter.getAuthor(position);
                            openPublisher(authorInfo);
                        }
                    });
                    authorListAdapter.setAuthors(newsAuthorList);
                    resultItems.add(authorListAdapter);
                }
                final List<News> newsList = event.newsList;
                if (newsList != null && newsList.size() > 0) {
                    final NewsListAdapter newsListAdapter = new NewsListAdapter();
                    newsListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, View view,
                                                int position) {
                            News news = newsListAdapter.getNews(position);
                            // The detail page receives a clone taken before view is set to true on
                            // the list's own item, which the following notifyDataSetChanged
                            // redraws.
                            News news2 = news.clone();
                            news.view = true;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("news", news2);
                            // The row's view type picks which of the two news detail pages opens.
                            if (1012105 == newsListAdapter.getItemViewType(position)) {
                                ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment2.class.getName(), bundle);
                            } else {
                                ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
                            }
                            newsListAdapter.notifyDataSetChanged();
                        }
                    });
                    newsListAdapter.setNewsList(newsList);
                    resultItems.add(newsListAdapter);
                }
                // The same resultItems list is handed over each time; when it ends up empty, the
                // empty state replaces the content.
                resultAdapter.setItems(resultItems);
                if (resultItems.size() == 0) {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    /**
     * AuthorInfo values are passed here as a Publisher and open the publisher page with the fixed
     * status 1.
     */
    private void openPublisher(Publisher publisher) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", publisher);
        bundle.putLong("status", 1L);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }
}
