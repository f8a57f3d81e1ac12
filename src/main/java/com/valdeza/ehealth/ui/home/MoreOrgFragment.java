/*
 * Shows a paged list of organisations in one of two modes chosen from the fragment arguments: a
 * search mode with a keyword box and an OrgFilterChooser, or, when a "category" is passed, a
 * favourites mode with both hidden. Swipe-to-refresh, load-more, the keyboard search key and the
 * search icon all end in requestList, which sends the current text and filter to OrgPresenter.
 * Results come back as OrgListEvent and are drawn by showList. The shared isRefresh flag records
 * whether the pending request is a refresh or a next page, so a failure can be reported the right
 * way. Tapping a row either shares it to a chat account, asks to cancel a follow, or opens the
 * organisation's home page.
 */
package com.valdeza.ehealth.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.OrgListEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.HospitalAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.presenter.OrgPresenter;
import com.valdeza.ehealth.ui.widget.OrgFilterChooser;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.IconToastUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MoreOrgFragment extends BaseFragment implements View.OnClickListener {

    EditText searchEdit;
    ImageView backButton;
    OrgFilterChooser filterChooser;
    CommonSwipeRefreshLayout refreshLayout;

    HospitalAdapter adapter;
    /**
     * Set true before a refresh and false before a load-more; onErrorMessage reads it to choose
     * between a footer failure and a toast.
     */
    boolean isRefresh = true;
    /**
     * True only when the arguments contain "category"; it switches the title, top bar, filter,
     * request and error handling to the favourites mode.
     */
    boolean hasCategory = false;
    String keyword;
    /**
     * Chat account taken from the passed category; when non-empty, tapping a row shares that
     * organisation to it instead of opening it.
     */
    String account;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The presence of the key, not its value, selects the mode, so the Category is read
            // only after this check.
            hasCategory = args.containsKey("category");
            keyword = args.getString("key");
            if (hasCategory) {
                Category category = args.getParcelable("category");
                account = category.account;
            }
        }
    }

    @Override
    public String getTitle() {
        // No title in favourites mode; otherwise the keyword, falling back to the more_org string
        // when it is null or empty, so a keyword of "abc" gives the title "abc".
        return hasCategory ? null : (TextUtils.isEmpty(keyword) ? getString(R.string.more_org) : keyword);
    }

    public OrgPresenter newPresenter() {
        return new OrgPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_more_org;
    }

    @Override
    public void initViews() {
        // The top bar holding the back icon and search box is hidden in favourites mode.
        rootView.findViewById(R.id.lin_top).setVisibility(hasCategory ? View.GONE : View.VISIBLE);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_search).setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        // Pre-fills the box with the keyword from the arguments and puts the cursor after its last
        // character.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(searchEdit.getText().length());
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text after every edit.
                Selection.setSelection(s, s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }

        });
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(
                android.R.color.transparent, getContext(), R.dimen.divider_10, 0));
        adapter = new HospitalAdapter(hasCategory);
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10.0f));
        // The wrapper, not the HospitalAdapter, is what gets set on the list below, while rows and
        // clicks are served by the inner adapter.
        LoadMoreAdapter loadAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from the first page.
                isRefresh = true;
                requestList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page with the keyword and filter as they stand now.
                isRefresh = false;
                requestList();
            }
        });
        refreshLayout.setAdapter(loadAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                final OrgInfo orgInfo = adapter.getOrg(position);
                // Share mode takes priority over every other tap: the organisation is sent to the
                // account and the result arrives later as an ImShareEvent.
                if (!TextUtils.isEmpty(account)) {
                    ((OrgPresenter) presenter).shareToIm(orgInfo.orgId, account);
                    return;
                }
                // A tap on a row's followed label asks to cancel the follow instead of opening the
                // organisation.
                if (view.getId() == R.id.tv_focused) {
                    showCancelFocusDialog(orgInfo);
                    return;
                }
                ActivityLauncher.openOrgHome(getContext(), orgInfo);
            }
        });

        filterChooser = (OrgFilterChooser) rootView.findViewById(R.id.filter);
        // Without a filter the state layout gets a zero top margin; in search mode the chooser is
        // initialised before any request reads its type and city.
        if (hasCategory) {
            filterChooser.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) pageStateLayout.getLayoutParams()).topMargin = 0;
        } else {
            filterChooser.init();
        }

        // The base setup runs last, after the views, adapter and listeners above exist.
        super.initViews();
    }

    /**
     * The left button only closes the dialog; the right one closes it and submits the cancel
     * operation for this organisation.
     */
    private void showCancelFocusDialog(final OrgInfo org) {
        final CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.show();
        // The question is built from the organisation's publish name.
        customDialog.setTexts("确认取消关注" + org.getPublishName() + "?", null);
        customDialog.setLeftButton(getString(R.string.consider),
                ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                    }
                });
        customDialog.setRightButton(getString(R.string.confirm),
                ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                        // The callback removes the row that currently holds this organisation.
                        new NewsTabPresenter(new CancelFocusCallback(org))
                                .submitBusiOp(1014102L, 1000100103L, org.orgId, 0L);
                    }
                });
    }

    /**
     * Result handler for the cancel-follow request; it keeps the OrgInfo so the row can be found
     * once the response arrives.
     */
    class CancelFocusCallback implements EventCallback {
        OrgInfo org;

        public CancelFocusCallback(OrgInfo org) {
            this.org = org;
        }

        @Override
        public void onSuccess(BaseEvent event) {
            ToastUtil.show(getContext(), R.string.cancel_focus_success);
            // The row is looked up again by id rather than by the tapped position, since the list
            // may have been refreshed while the request ran; -1 means it is gone and nothing is
            // removed.
            int current = findOrgPosition(org);
            if (current >= 0) {
                adapter.removeOrg(current);
            }
            // Removing the last row switches the page to its empty state.
            if (adapter.getItemCount() == 0) {
                pageStateLayout.showEmpty();
            }
        }

        @Override
        public void onFailure(BaseEvent state) {
            // A failure shows a message built from the event and leaves the list unchanged.
            ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), state));
        }
    }


    /**
     * Linear search for the first row whose orgId matches; ids are compared by their string forms,
     * so equal values match even as distinct objects. Returns -1 when none matches or the list is
     * empty.
     */
    private int findOrgPosition(OrgInfo org) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (String.valueOf(adapter.getOrg(i).orgId).equals(String.valueOf(org.orgId))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void loadData() {
        // First load shows the full-page loader and then requests page one.
        isRefresh = true;
        pageStateLayout.showLoading();
        requestList();
    }

    private void onSearch() {
        // Calls the event handler directly with type 1002, so a search gets the same loader,
        // spinner and refresh handling as that event.
        this.onEvent(new OrgListEvent(1002));
    }


    public void requestList() {
        // The keyword is re-read from the box on every request, so a load-more uses whatever text
        // is shown at that moment.
        keyword = searchEdit.getText().toString();
        // Favourites mode ignores isRefresh, the keyword and the filter.
        if (hasCategory) {
            ((OrgPresenter) presenter).loadFavLists();
        } else {
            ((OrgPresenter) presenter).searchOrgs(isRefresh, filterChooser.getType(), filterChooser.getCityId(), keyword);
        }
    }

    @Subscribe
    public void onEvent(OrgListEvent event) {
        // Every event stops the pull spinner first; case 1002 may turn it back on.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            // 1002 is a search: an empty list gets the full-page loader, a non-empty one keeps its
            // rows under the pull spinner while page one is fetched again.
            case 1002:
                hideKeyboard();
                if (adapter.getItemCount() == 0) {
                    pageStateLayout.showLoading();
                } else {
                    refreshLayout.setRefreshing(true);
                }
                isRefresh = true;
                requestList();
                break;
            case 1000:
                // 1000 carries a page of results and whether it is the last.
                showList(event.orgList, event.end);
                break;
            case 1001:
                // 1001 is a failure; the second argument is true only in search mode.
                showError(event, !hasCategory);
                break;
        }
    }

    @Override
    public void onErrorMessage(String msg) {
        // A failed next page marks the footer as failed and keeps the rows; a failed refresh is
        // only shown as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), msg);
        }
    }

    public void showList(List<OrgInfo> list, boolean isEnd) {
        // An empty result shows the empty state without touching the adapter; otherwise the list
        // goes to setOrgs. isEnd then stops the footer offering more pages or readies it for the
        // next one.
        if (list.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setOrgs(list);
        }
        if (isEnd) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_search:
                onSearch();
                break;
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        // Share results produced by any other presenter are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            // 1000 confirms the share with an icon toast and leaves the page; 1001 shows the error
            // and stays.
            case 1000:
                IconToastUtil.show(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }
}
