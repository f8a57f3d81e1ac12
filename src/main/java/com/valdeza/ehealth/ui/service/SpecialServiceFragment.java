/*
 * Shows a pull-to-refresh, load-more list of special service packages for an organisation or a
 * doctor, chosen by the orgId and drId arguments. loadData shows the loading state and asks
 * SpecialServicePresenter for services. The reply comes back as a SpecialServiceListEvent on the
 * event bus, which is checked against this fragment's presenter and then passed to showServices or
 * showError. The isRefresh flag is set by the refresh and load-more listeners before each request.
 * onErrorMessage also reads it, to decide whether a failure shows as a load-more failure or as a
 * toast. Tapping a row opens ServiceDetailFragment with that service and the account.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valdeza.ehealth.R;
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
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 特殊服务
 */
public class SpecialServiceFragment extends BaseFragment {
    /**
     * Both ids come from the arguments and are 0 when absent, since Bundle.getLong defaults to 0.
     * Between them they choose the title, whether the header shows, the adapter mode and the
     * divider style.
     */
    long orgId;
    long drId;
    String account;
    LinearLayout topLayout;
    CommonSwipeRefreshLayout refreshLayout;
    SpecialPacketAdapter adapter;
    /**
     * Starts true so the first request counts as a refresh. The two listeners set it before every
     * later request.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return createServicePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0 and account stays null, which gives the packet title
        // with the header shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            drId = bundle.getLong("drId");
            account = bundle.getString("account");
        }
    }

    @Override
    public String getTitle() {
        // drId wins over orgId. For example, drId=7 gives the personalized title whatever orgId
        // is, orgId=0 with drId=0 gives the packet title, and orgId=5 with drId=0 gives null.
        if (drId != 0) {
            return getString(R.string.personalized_service_package);
        }
        if (orgId == 0) {
            return getString(R.string.packet);
        }
        return null;
    }

    public SpecialServicePresenter createServicePresenter(){
        return new SpecialServicePresenter();
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout)rootView.findViewById(R.id.lin_top);
        // Matches getTitle: the header is visible exactly when a title string is returned.
        topLayout.setVisibility((orgId == 0 || drId != 0) ? View.VISIBLE : View.GONE);
        refreshLayout = (CommonSwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        // The adapter is told whether this is the non-doctor mode (drId == 0), the same case that
        // gets the transparent 10-unit divider below.
        adapter = new SpecialPacketAdapter(drId==0);
        if (drId == 0) {
            refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        }else{
            refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        }
        // The list shows the wrapper, not the data adapter itself. Item clicks are still set on
        // the data adapter, and setServices goes to it.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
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
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // The clicked service is looked up by its position in the data adapter, and the
                // account from the arguments is forwarded with it.
                SpecialService item = adapter.getService(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("service", item);
                bundle.putString("account", account);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);

            }
        });
        // The base initViews runs only after every view and listener here is set up.
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void loadData() {
        // The loading state is shown only for this first request; later refreshes and load-mores
        // rely on the swipe layout's own indicators.
        pageStateLayout.showLoading();
        requestData();
    }

    /**
     * isRefresh tells the presenter whether to start over or fetch the next page. The last
     * argument is always null here.
     */
    private void requestData(){
        ((SpecialServicePresenter)presenter).loadServices(orgId, drId, isRefresh, null);
    }

    @Subscribe
    public void onEvent(SpecialServiceListEvent event) {
        // The bus delivers every SpecialServiceListEvent, so events raised by any other presenter
        // instance are dropped.
        if (event.presenter != presenter) {
            return;
        }
        // Stops the refresh spinner before either outcome is handled.
        refreshLayout.setRefreshing(false);;
        switch (event.eventType) {
            // This branch carries the loaded list and the end flag; the next branch reports a
            // failure through showError with true.
            case 1000:
                showServices(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // When a load-more failed, the footer is marked failed and no toast is shown. A failed
        // refresh or first load shows the message as a toast.
        if (!isRefresh) {
            refreshLayout.setLoadMoreFailed();
        }else{
            ToastUtil.show(getContext(), message);
        }
    }

    public void showServices(List<SpecialService> services, boolean end){
        // An empty list switches the page to its empty state and does not call setServices, so
        // whatever the adapter held stays in it.
        if (services.size() == 0){
            pageStateLayout.showEmpty();
        }else{
            pageStateLayout.showContent();
            adapter.setServices(services);
        }
        // end=true marks that no more pages remain; otherwise the footer is reset so the next
        // scroll can load more.
        if (end) {
            refreshLayout.setLoadMoreEnd();
        }else{
            refreshLayout.setLoadMoreComplete();
        }
    }
}
