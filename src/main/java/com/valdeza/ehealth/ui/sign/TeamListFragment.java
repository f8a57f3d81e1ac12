/*
 * Paged, searchable list of teams. The "orgInfo" argument can scope it to an organization, and the
 * "sign" flag switches the title and is passed to the adapter. Initial load, pull-to-refresh,
 * load-more and search all go through requestTeams, which reads the search box and the isRefresh
 * flag each caller sets just before. Results arrive as TeamListEvent matched to this fragment's
 * presenter. Any successful TeamInfoUpdateEvent triggers a reload so edits made elsewhere show up.
 * Tapping a row opens the detail page, or the sign page when the tap lands on the signed-count
 * view.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TeamInfoUpdateEvent;
import com.valdeza.ehealth.event.TeamListEvent;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.TeamAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.TeamPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 团队列表
 */
public class TeamListFragment extends BaseFragment implements View.OnClickListener {
    OrgInfo orgInfo;
    CommonSwipeRefreshLayout listView;
    TeamAdapter teamAdapter;
    LinearLayout searchLayout;
    ImageView backButton;
    ImageView searchButton;
    EditText searchEdit;
    /**
     * True for a first-page reload, false for the next page. It is set before every request and
     * read again in onErrorMessage, so it reflects whichever request was started last.
     */
    boolean isRefresh = true;
    boolean signMode = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgInfo = bundle.getParcelable("orgInfo");
            // getBoolean yields false when the key is absent.
            signMode = bundle.getBoolean("sign");
        }
    }

    @Override
    public String getTitle() {
        return signMode ? getString(R.string.home_doctor_sign_team) : getString(R.string.more_team);
    }

    public TeamPresenter newPresenter() {
        return new TeamPresenter();
    }

    @Override
    public void initViews() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.lin_search);
        searchLayout.setVisibility(View.GONE);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Other actions return false
                // so the editor handles them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        listView = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        teamAdapter = new TeamAdapter(signMode);
        // The list displays the load-more wrapper, while item clicks are registered on the inner
        // teamAdapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(teamAdapter, listView);
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                hideKeyboard();
                requestTeams();
            }
        });
        listView.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                hideKeyboard();
                requestTeams();
            }
        });
        listView.setAdapter(loadMoreAdapter);
        teamAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemHolder, View v, int position) {
                TeamInfo item = teamAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("teamInfo", item);
                // The clicked child view decides the destination. Both pages read the same
                // "teamInfo" key.
                if (v.getId() == R.id.tv_sign_num) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), TeamChoseFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), TeamDetailFragment.class.getName(), bundle);
                }
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // The full-page loading state is shown only on the first load, not on refresh or
        // load-more.
        pageStateLayout.showLoading();
        requestTeams();
    }

    private void search() {
        String keyword = searchEdit.getText().toString();
        // An empty keyword only shows a hint. Refresh and load-more still send whatever the box
        // holds, including "".
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_search_tip);
        } else {
            isRefresh = true;
            hideKeyboard();
            requestTeams();
        }
    }

    private void requestTeams() {
        String keyword = searchEdit.getText().toString();
        ((TeamPresenter) presenter).getTeamList(isRefresh, keyword, orgInfo == null ? 0L : orgInfo.orgId, 0L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_search:
                search();
                break;
        }
    }

    @Subscribe
    public void onEvent(TeamListEvent event) {
        // Ignores list results requested by other presenters.
        if (event.presenter != presenter) {
            return;
        }
        // Stops the refresh spinner on both success and failure.
        listView.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showTeams(event.dataList, event.end);
                break;

            case 1001:
                showError(event, true);
                break;
        }
    }

    @Subscribe
    public void onEvent(TeamInfoUpdateEvent event) {
        // Matches any team and only type 1000, and reloads the first page with the current
        // keyword.
        if (event.eventType == 1000) {
            isRefresh = true;
            requestTeams();
        }
    }

    @Override
    public void onErrorMessage(String text) {
        // A failed load-more marks the footer as failed. A failed refresh shows the message as a
        // toast instead.
        if (!isRefresh) {
            listView.setLoadMoreFailed();
        } else {
            ToastUtil.show(getContext(), text);
        }
    }

    public void showTeams(List<TeamInfo> teams, boolean end) {
        // A zero-size result switches to the empty state and leaves the adapter untouched.
        if (teams.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            teamAdapter.setTeams(teams);
        }
        // end marks the footer as finished, so no further load-more is offered. Otherwise the
        // footer is reset for the next page.
        if (end) {
            listView.setLoadMoreEnd();
        } else {
            listView.setLoadMoreComplete();
        }
    }

}
