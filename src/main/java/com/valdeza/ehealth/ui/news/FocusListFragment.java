/*
 * Shows the authors the user follows as a pull-to-refresh list, topped by a header whose link
 * opens HealthNumberMoreFragment. Both the first load and every refresh call
 * UserPresenter.getFavList. The result arrives on the main thread as a FavListsEvent and replaces
 * the adapter's list, while events from other presenters are skipped. Tapping an author opens
 * PublisherFragment with that author under "publisher" and a status of 1.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.ui.adapter.AuthorListAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页关注的首页
 */
public class FocusListFragment extends BaseFragment implements View.OnClickListener {

    CommonSwipeRefreshLayout refreshLayout;

    AuthorListAdapter authorAdapter;

    TextView focusMoreText;

    @Override
    public BasePresenter createPresenter() {
        return createFavPresenter();
    }

    public UserPresenter createFavPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_15));

        authorAdapter = new AuthorListAdapter();

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(authorAdapter, refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });


        // Positions count the header row, so position 1 is the first author and index 0 in the
        // adapter; this offset must change if the header is removed.
        authorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // the header view takes the first position
                AuthorInfo author = authorAdapter.getAuthor(position - 1);
                openPublisherDetail(author);
            }
        });


        refreshLayout.setAdapter(loadMoreAdapter);

        // The whole list comes from one request and no load-more listener is set, so the footer is
        // put in its end state right away.
        refreshLayout.loadMoreEnd();

        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_healthnumber_head,refreshLayout,false);
        focusMoreText = (TextView) header.findViewById(R.id.tv_focus_more);
        focusMoreText.setOnClickListener(this);
        loadMoreAdapter.addHeaderView(header);


        super.initViews();
    }

    @Override
    public void loadData() {
        loadFavorites();
    }

    /**
     * Both the first load and pull-to-refresh send this same request, and each reply replaces the
     * whole list.
     */
    private void loadFavorites() {
        ((UserPresenter) presenter).getFavList(1014102L, 1000100104L);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavListsEvent event) {

        // The bus delivers every FavListsEvent to every subscriber, so only replies to this
        // fragment's own presenter are handled.
        if (event.presenter != presenter) {
            return;
        }

        // The spinner is cleared before branching, so it stops on both the data branch and the
        // error branch.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                List<AuthorInfo> authors = event.newsAuthorList;
                authorAdapter.setAuthors(authors);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void openPublisherDetail(Publisher publisher) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", publisher);
        // Only this launch adds status; HealthNumberMoreFragment opens the same page without it.
        bundle.putLong("status", 1);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }

    @Override
    public void onClick(View v) {
        // Only the header link registers this listener, so no view id check is needed.
        ActivityLauncher.startCommonPage(getContext(), HealthNumberMoreFragment.class.getName());
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }
}
