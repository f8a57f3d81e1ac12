/*
 * Shows a paged, pull-to-refresh list of service orders filtered by a numeric category taken from
 * the "category" argument. The first load, pull-to-refresh and load-more all go through
 * loadOrders, and isRefresh tells the presenter whether to start over or fetch the next page.
 * Results return as a ServiceOrderListEvent and are drawn by showOrders. Row buttons are
 * dispatched by their visible text to payment, chat, evaluation, confirmation, plan or cancel
 * flows. Confirm and cancel call auditOrder, and a ServiceOrderOpEvent then asks the presenter to
 * update the order before the adapter is redrawn.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServiceOrderListEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ServiceOrderAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ServiceOrderPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ServiceOrderListFragment2 extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;

    ServiceOrderAdapter adapter;

    /**
     * 0 when there is no argument, no category, or a cate type that is not an integer.
     */
    int categoryType;

    /**
     * true for the first load and pull-to-refresh, false for load-more; onErrorMessage also reads
     * it to pick how a failure is shown.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return createOrderPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Category category = bundle.getParcelable("category");
            if (category != null) {
                String typeString = category.getCateType();
                try {
                    // Integer.valueOf throws NumberFormatException on null or non-numeric text; it
                    // is caught, so categoryType keeps its default of 0.
                    this.categoryType = Integer.valueOf(typeString);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    public ServiceOrderPresenter createOrderPresenter() {
        return new ServiceOrderPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10));
        adapter = new ServiceOrderAdapter();
        // The LoadMoreAdapter wraps the order adapter and is the one handed to refreshLayout,
        // while item clicks are registered on the inner ServiceOrderAdapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                ServiceOrder serviceOrder = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // A tap on the organisation name opens its home page, the two row buttons are
                // dispatched by their label, and a tap anywhere else opens the order detail.
                if (view.getId() == R.id.tv_orgName) {
                    ActivityLauncher.openOrgHomeById(getContext(), serviceOrder.orgId);
                } else if (view.getId() == R.id.btn_right || view.getId() == R.id.btn_left) {
                    // The action is chosen by comparing the button's current text with string
                    // resources, so the adapter's labels must match them exactly; a label that
                    // matches none does nothing.
                    String text = ((TextView) view).getText().toString();
                    if (text.equals(getString(R.string.to_pay))) {
                        ServiceUtils.startServicePayment(serviceOrder.servId, serviceOrder.orgId, serviceOrder.price,
                                serviceOrder.orderId, serviceOrder.acceptName, serviceOrder.servName, serviceOrder.payDeadline,
                                serviceOrder.servType, getContext());
                    } else if (text.equals(getString(R.string.contact_patient))) {
                        // Nothing happens when the order has no client user.
                        UserInfo userInfo = serviceOrder.clientUserObj;
                        if (userInfo != null) {
                            ActivityLauncher.openChat(getContext(), userInfo.userId);
                        }
                    } else if (text.equals(getString(R.string.contact_doc))) {
                        // 咨询医生
                        UserInfo userInfo = serviceOrder.acceptUserObj;
                        if (userInfo != null) {
                            // The accepting doctor's userId is passed as a string with a C2C
                            // conversation; nothing happens when acceptUserObj is null.
                            ChatActivity.startWithSysType(getContext(), String.valueOf(userInfo.userId),
                                    TIMConversationType.C2C,
                                    1003105L);
                        }
                    } else if (text.equals(getString(R.string.eva))) {
                        bundle.putLong("servId", serviceOrder.servId);
                        bundle.putLong("orderId", serviceOrder.orderId);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceEvaFragment.class.getName(), bundle);
                    } else if (text.equals(getString(R.string.affirm))) {
                        // The loading shown here is hidden in onEvent(ServiceOrderOpEvent) for
                        // every event type except 1 and 2.
                        showLoading();
                        ((ServiceOrderPresenter) presenter).auditOrder(serviceOrder.orderId, 1L);
                    } else if (text.equals(getString(R.string.service_plan))) {
                        bundle.putParcelable("order", serviceOrder);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderPlanFragment.class.getName(), bundle);
                    } else if (text.equals(getString(R.string.cancel))) {
                        // Cancelling goes through a confirmation dialog first instead of calling
                        // auditOrder directly.
                        showCancelDialog(serviceOrder);
                    }
                } else {
                    bundle.putLong("orderId", serviceOrder.orderId);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderDetailFragment.class.getName(), bundle);
                }
            }
        });
        // The wrapped adapter is attached only after all listeners are set.
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

    @Override
    public void loadData() {
        // Resetting isRefresh makes a reload after earlier load-more calls start over from the
        // first page.
        isRefresh = true;
        pageStateLayout.showLoading();
        loadOrders();
    }

    private void loadOrders() {
        ((ServiceOrderPresenter) presenter).loadOrders(isRefresh, categoryType);
    }

    /**
     * 取消订单
     */
    public void showCancelDialog(ServiceOrder serviceOrder) {
        // The dialog is shown before its text and buttons are set. Both buttons dismiss it, but
        // only the right one calls auditOrder, passing -1 where the confirm action in the row
        // handler passes 1.
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.cancel_service_order_tip), null);
        dialog.setLeftButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((ServiceOrderPresenter) presenter).auditOrder(serviceOrder.orderId, -1L);
                    }
                });
    }

    @Subscribe
    public void onEvent(ServiceOrderOpEvent event) {
        // Types 1 and 2 are handled whatever presenter posted them; they change a single order by
        // orderId, redraw, and return without hideLoading.
        if (event.eventType == 1) {
            ((ServiceOrderPresenter) presenter).markOrderServed(event.orderId);
            adapter.notifyDataSetChanged();
            return;
        } else if (event.eventType == 2) {
            ((ServiceOrderPresenter) presenter).setOrderEvaluation(event.orderId, event.evaId);
            adapter.notifyDataSetChanged();
            return;
        }
        // For every other type the loading indicator is hidden first; type 1000 is not filtered by
        // presenter, and only type 1001 is.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ServiceOrderOpRequest request = event.request;
                if (request != null) {
                    ((ServiceOrderPresenter) presenter).updateOrder(request, categoryType);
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

    @Subscribe
    public void onEvent(ServiceOrderListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The refresh spinner stops for both outcomes, before success or error is handled.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showOrders(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // During a refresh the message is shown as a toast; during load-more the list's load-more
        // state is set to failed instead.
        if (isRefresh) {
            ToastUtil.showText(getContext(), message);
        } else {
            refreshLayout.loadMoreFail();
        }
    }

    /**
     * An empty list shows the empty state and leaves the adapter's data as it was; a non-empty
     * list is handed whole to adapter.setData.
     */
    public void showOrders(List<ServiceOrder> dataList, boolean isEnd) {
        if (dataList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setData(dataList);
        }
        // isEnd decides whether load-more is closed with loadMoreEnd or reopened with
        // loadMoreComplete for the next page.
        if (isEnd) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }
}
