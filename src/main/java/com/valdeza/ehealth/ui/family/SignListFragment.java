/*
 * Shows a paged list of sign records for the ID card number passed in the arguments. The list
 * supports pull-to-refresh and load-more. Both gestures, and the first load, set isRefresh and
 * call fetchSignList. The SignListPresenter answers with a SignListEvent that either fills the
 * adapter or goes through the error path, where onErrorMessage uses isRefresh to pick how the
 * failure is shown. Tapping a row opens the organisation home or the sign detail page.
 */
package com.valdeza.ehealth.ui.family;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.sign.SignDetailFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignListPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignListFragment extends BaseFragment {
    CommonSwipeRefreshLayout refreshLayout;
    SignListAdapter          signAdapter;
    /**
     * True for the first load and for pull-to-refresh, false for load-more. It is passed to the
     * presenter and decides how errors are shown.
     */
    boolean                  isRefresh = true;
    LinearLayout             topLayout;
    /**
     * Read from the "idcard" argument; it stays null when there are no arguments.
     */
    String                   idCard;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            idCard = bundle.getString("idcard");
        }
    }

    public SignListPresenter newPresenter() {
        return new SignListPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        // Applies 10 dp, converted to pixels for the current screen density.
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10.0F));
        signAdapter = new SignListAdapter(false);
        // The RecyclerView uses this wrapper, so its positions include any header rows that sit in
        // front of signAdapter's items.
        final LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(signAdapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                fetchSignList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                fetchSignList();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        signAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
                // Subtracting the header count maps a RecyclerView position to a signAdapter
                // index. For example, with 1 header, position 3 is sign 2.
                SignInfo signInfo = signAdapter.getSign(position - loadMoreAdapter.getHeaderCount());
                // A tap on the organisation name opens that organisation by id. Any other tap in
                // the row opens the detail page with authority set to false.
                if (v.getId() == R.id.tv_orgName) {
                    ActivityLauncher.openOrgHomeById(getContext(), signInfo.orgId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("signInfo", signInfo);
                    bundle.putBoolean("authority", false);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignDetailFragment.class.getName(), bundle);
                }
            }
        });
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        topLayout.setVisibility(View.GONE);
        pageStateLayout.setBackgroundResource(R.color.common_bg);
        super.initViews();
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // The loading state stays visible until onEvent switches it to content, empty or an error.
        pageStateLayout.showLoading();
        fetchSignList();
    }

    /**
     * Only isRefresh and idCard change between calls; the other arguments are fixed values.
     */
    private void fetchSignList() {
        ((SignListPresenter) presenter).loadSignListByIdCard(isRefresh, 6, null, 0L, 0, idCard);
    }

    @Subscribe
    public void onEvent(SignListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner is stopped for every event from this presenter, whether it reports
        // success or failure.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    /**
     * A failed load-more shows the error state in the load-more footer and keeps the current rows.
     * A failed first load or refresh shows the message as a toast.
     */
    @Override
    public void onErrorMessage(String errorMessage) {
        if (!isRefresh) {
            refreshLayout.showLoadMoreError();
        } else {
            ToastUtil.show(getContext(), errorMessage);
        }
    }

    public void showList(List<SignInfo> signInfos, boolean end) {
        // A page of size 0 shows the empty state even during load-more, because isRefresh is not
        // checked here.
        if (signInfos.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            signAdapter.setSigns(signInfos);
        }
        // When end is true, the no-more footer is shown. Otherwise the load-more state is finished
        // so that another page can be requested.
        if (end) {
            refreshLayout.showNoMore();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
