/*
 * Lists the logged-in user's sign records with pull-to-refresh and paging, and links to the other
 * sign screens from four header entries. isRefresh records whether the pending request is a
 * refresh or a next page. It is set before every loadSignList call and later read by
 * onErrorMessage. Tapping the cancel, confirm or message part of a row acts in place, and tapping
 * elsewhere opens SignDetailFragment with authority granted. SignListEvent and SignOpEvent replies
 * from the event bus drive display and reloads.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignOrderAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignListPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignListFragment2 extends BaseFragment implements View.OnClickListener {

    SignOrderAdapter adapter;

    TextView homeSignView;
    TextView signManagerView;
    TextView signDateView;
    TextView signTeamView;

    CommonSwipeRefreshLayout swipeRefreshLayout;

    /**
     * True for the first load, a pull and every reload after an event; false only while a
     * load-more request is pending.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_doctor_sign);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign;
    }

    public SignListPresenter newPresenter() {
        return new SignListPresenter();
    }

    @Override
    public void initViews() {
        homeSignView = (TextView) rootView.findViewById(R.id.tv_home_sign);
        signManagerView = (TextView) rootView.findViewById(R.id.tv_sign_manager);
        signDateView = (TextView) rootView.findViewById(R.id.tv_sign_date);
        signTeamView = (TextView) rootView.findViewById(R.id.tv_sign_team);
        signTeamView.setOnClickListener(this);
        homeSignView.setOnClickListener(this);
        signManagerView.setOnClickListener(this);
        signDateView.setOnClickListener(this);

        swipeRefreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider,
                R.dimen.divider_16));
        adapter = new SignOrderAdapter();
        // LoadMoreAdapter wraps SignOrderAdapter and takes the refresh layout, so the load-more
        // footer is handled by the wrapper rather than by the sign adapter.
        swipeRefreshLayout.setAdapter(new LoadMoreAdapter(adapter, swipeRefreshLayout));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadSignList();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadSignList();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                SignInfo signInfo = adapter.getSign(position);
                Bundle bundle = new Bundle();
                if (view.getId() == R.id.tv_cancel) {
                    showCancelDialog(signInfo);
                } else if (view.getId() == R.id.tv_confirm) {
                    // The loading indicator is hidden again in the SignOpEvent handler.
                    showLoading();
                    ((SignListPresenter) presenter).auditSign(signInfo.signId, 1L, 1L, "");
                } else if (view.getId() == R.id.tv_msg) {
                    ActivityLauncher.openChat(getContext(), signInfo.userId);
                } else {
                    bundle.putParcelable("signInfo", signInfo);
                    bundle.putBoolean("authority", true);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignDetailFragment.class.getName(), bundle);
                }
            }
        });

        super.initViews();
    }

    @Override
    public void loadData() {
        // The initial load is always a refresh, whatever a previous load-more left in isRefresh.
        isRefresh = true;
        pageStateLayout.showLoading();
        loadSignList();
    }

    private void loadSignList() {
        ((SignListPresenter) presenter).loadSignList(isRefresh, 7, null, ISATApplication.getLoginUserId(), 0);
    }

    /**
     * Has the same layout as the detail screen's cancel dialog, but the confirm button sends
     * auditSign with the arguments 1L and -1L. The result arrives as a SignOpEvent.
     */
    public void showCancelDialog(final SignInfo signInfo) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.cancel_family_sign_tip), null);
        dialog.setLeftButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((SignListPresenter) presenter).auditSign(signInfo.signId, 1L, -1L, "");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_home_sign:
                ActivityLauncher.startCommonPage(getContext(), TeamChoseFragment.class.getName());
                break;
            case R.id.tv_sign_manager:
                ActivityLauncher.startCommonPage(getContext(), SignListFragment.class.getName());
                break;
            case R.id.tv_sign_date:
                ActivityLauncher.startCommonPage(getContext(), SignScheduleFragment.class.getName());
                break;
            case R.id.tv_sign_team:
                ActivityLauncher.startCommonPage(getContext(), TeamListFragment.class.getName());
                break;
        }
    }

    @Subscribe
    public void onEvent(SignListEvent event) {
        // a newly applied sign from any screen triggers a reload of this list
        if (event.eventType == 1002) {
            isRefresh = true;
            loadSignList();
        }
        if (event.presenter != presenter) {
            return;
        }

        // The spinner is stopped before the data or the error is shown.
        swipeRefreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showSignList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignOpEvent event) {
        hideLoading();
        isRefresh = true;
        loadSignList();

        switch (event.eventType) {
            case 1000:
                SignOpRequest request = event.request;
                if (request != null) {
                    ((SignListPresenter) presenter).applyAuditResult(request);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1001:
                if (event.presenter != presenter) {
                    return;
                }
                showError(event);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        if (!isRefresh) {
            swipeRefreshLayout.setLoadMoreFailed();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    /**
     * listBean must not be null. An empty page shows the empty state and leaves the adapter
     * untouched. isEnd decides whether the footer stops or allows another load; for example, 0
     * items with isEnd true show the empty state and request no further pages.
     */
    public void showSignList(List<SignInfo> listBean, boolean isEnd) {
        if (listBean.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setSigns(listBean);
        }
        if (isEnd) {
            swipeRefreshLayout.setLoadMoreEnd();
        } else {
            swipeRefreshLayout.setLoadMoreComplete();
        }
    }
}
