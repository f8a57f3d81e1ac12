/*
 * Runs a keyword search over one organisation's special service packets and lists the matches in
 * pages. A search can start from the keyboard's search action or the search icon, and both set
 * isFirstPage to true. Reaching the end of the list calls onLoadMore, which sets it to false. All
 * of these go through performSearch and searchServices to SpecialServicePresenter.loadServices.
 * The reply arrives on the event bus as a SpecialServiceListEvent, and only replies from this
 * fragment's presenter are handled; showServices then sets the page state and the load-more
 * footer. Tapping a result opens ServiceDetailFragment with that service and the account.
 */
package com.valdeza.ehealth.ui.service;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SpecialPacketAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SpecialServicePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.ui.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PacketSearchFragment extends BaseFragment implements View.OnClickListener, CommonSwipeRefreshLayout.OnLoadMoreListener {

    EditText searchEdit;
    ImageView searchButton;
    CommonSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ImageView backButton;
    SpecialPacketAdapter resultAdapter;

    /**
     * Set from the fragment arguments in onCreate; the detail page receives it with every tapped
     * result. With no arguments it stays null and orgId stays 0.
     */
    String account;
    /**
     * Organisation id sent with every search request.
     */
    long orgId;

    /**
     * True for a fresh search and false for a further page. It is passed to the presenter, and
     * onErrorMessage uses it to choose between a toast and a failed footer.
     */
    boolean isFirstPage = true;

    @Override
    public BasePresenter createPresenter() {
        // searchServices casts presenter to SpecialServicePresenter, so buildPresenter must keep
        // returning that type.
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            account = bundle.getString("account");
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_packet_search;
    }

    public SpecialServicePresenter buildPresenter() {
        return new SpecialServicePresenter();
    }

    @Override
    public void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10));
        // Pull-to-refresh is turned off, so the layout serves only for its list and load-more
        // footer.
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves the cursor to the end of the text after every change.
                Selection.setSelection(editable, editable.length());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isFirstPage = true;
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        resultAdapter = new SpecialPacketAdapter();
        resultAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                // The position is looked up in the result adapter itself, not in the wrapping
                // LoadMoreAdapter.
                SpecialService service = resultAdapter.getService(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("service", service);
                bundle.putString("account", account);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
            }
        });
        // LoadMoreAdapter wraps the result adapter together with the layout to provide the
        // load-more footer.
        LoadMoreAdapter adapter = new LoadMoreAdapter(resultAdapter, refreshLayout);
        refreshLayout.setAdapter(adapter);

        // Ends loading at once, so the footer does not ask for a page before any search has run.
        refreshLayout.loadMoreEnd();
        super.initViews();
    }

    @Override
    public void onLoadMore() {
        // Marks the request as a further page, so a failure shows on the footer rather than as a
        // toast.
        isFirstPage = false;
        performSearch();
    }

    private void performSearch() {
        String keyword = searchEdit.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so a keyword of spaces alone is
        // still searched. An empty box shows the input hint and sends nothing.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_search_tip);
        } else {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchServices(keyword);
        }
    }

    private void searchServices(String keyword) {
        // The full-page loading view appears only while no results are shown. A new search or a
        // further page over existing rows leaves those rows visible.
        if (resultAdapter.getItemCount() == 0) {
            pageStateLayout.showLoading();
        }
        ((SpecialServicePresenter) presenter).loadServices(orgId, 0L, isFirstPage, keyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_search:
                isFirstPage = true;
                performSearch();
                break;
        }
    }

    @Subscribe
    public void onEvent(SpecialServiceListEvent event) {
        // Replies that carry another presenter are ignored. Every matching reply, success or
        // failure, stops the refresh indicator.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            // Type 1000 carries the list and an end flag; type 1001 goes to the shared error
            // display.
            case 1000:
                showServices(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed further page marks the footer as failed so it can be retried. A failed first
        // search only shows the message.
        if (!isFirstPage) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showServices(List<SpecialService> services, boolean isEnd) {
        // An empty list switches to the empty state without calling the adapter. A non-empty list
        // shows the content and hands the list to setServices.
        if (services.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            resultAdapter.setServices(services);
        }
        // When isEnd is set the footer is closed and no more pages are requested; otherwise the
        // footer is reset for the next load.
        if (isEnd) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        // An ImShareEvent of type 1000 from any source closes this page.
        if (event.eventType == 1000) {
            onNavigationClick();
        }
    }

}
