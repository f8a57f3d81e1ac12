/*
 * A fragment that shows one category's orders as a paged list with pull-to-refresh and load-more.
 * initViews wraps an OrderAdapter in a LoadMoreAdapter on a CommonSwipeRefreshLayout, and both
 * gestures set isRefresh before requestOrders asks the OrderPresenter for data. Results come back
 * as EventBus events: list results are shown only when they carry this fragment's presenter, while
 * status, step and evaluation events patch the adapter's orders through the presenter and redraw.
 * Taps on an order's buttons are dispatched by comparing the button's visible text with string
 * resources, leading to payment, chat, evaluation pages or presenter step operations.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderStepOpEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.OrderAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.EvaluationDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends BaseFragment {
    CommonSwipeRefreshLayout refreshLayout;
    OrderAdapter adapter;
    /**
     * Read from the "category" argument; when it stays null, requestOrders sends no request at
     * all.
     */
    Category category;
    long categoryId;
    /**
     * True while the pending request is a full reload and false for a next-page load;
     * onErrorMessage reads it to decide how a failure is shown.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        // Delegates to newPresenter, so overriding that method changes the presenter; the rest of
        // the class casts presenter to OrderPresenter.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
            // Cached id that is passed with the category type on every load request.
            categoryId = category.id;
        }
    }

    public OrderPresenter newPresenter(){
        return new OrderPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(llm);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));

        adapter = new OrderAdapter();

        // The RecyclerView gets this wrapper rather than the OrderAdapter, so the load-more footer
        // sits after the order rows.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);

        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.setClipToPadding(getResources().getDimensionPixelSize(R.dimen.divider_10));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh must be set before requestOrders, which passes it to the presenter and is
                // read again in onErrorMessage.
                isRefresh = true;
                requestOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestOrders();
            }
        });

        // Buttons inside a row reach this listener with their own view; a tap anywhere else opens
        // the order's detail page.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewholder, View view, int position) {
                final OrderDetail order = adapter.getOrder(position);
                GoodsSnapInfo goodsSnapInfo = order.goodsSnapObj;
                UserInfo userInfo = goodsSnapInfo.acceptUserObj;
                if (view.getId() == R.id.tv_go) {
                    // The action is chosen by the label text, so it only works while OrderAdapter
                    // shows exactly these localized strings on the buttons.
                    String title = ((TextView) view).getText().toString();
                    if (title.equals(getString(R.string.to_pay))) {
                        // The doctor passed is the goods snapshot's accepting user; goPay falls
                        // back to the same snapshot field when it is null.
                        goPay(goodsSnapInfo, userInfo, order.servId, order.payDeadline, order.orgId);
                    } else if (title.equals(getString(R.string.contact_doc))) {
                        UserInfo user = order.acceptUserObj;
                        // With no accepting user on the order the tap does nothing.
                        if (user != null)
                            ChatActivity.startWithSysType(getContext(), String.valueOf(user.userId), TIMConversationType.C2C, 1003105L);
                    } else if (title.equals(getString(R.string.contact_patient))) {
                        UserInfo clientUser = order.clientUserObj;
                        if (clientUser != null)
                            ActivityLauncher.openChat(getContext(), clientUser.userId);
                    } else if (title.equals(getString(R.string.comment_doc))) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("orderDetail", order);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), OrderEvaFragment.class.getName(), bundle);
                    } else if (title.equals(getString(R.string.see_comment))) {
                        new EvaluationDialog(getContext(), order.evaId, order.servId).showAtBottom();
                    } else if (title.equals(getString(R.string.confirm_order))) {
                        // Confirming runs without a dialog; the loading indicator is cleared in
                        // the OrderStepOpEvent handler.
                        showLoading();
                        ((OrderPresenter) presenter).stepOp(order.servId, 1, 2);
                    }
                } else if (view.getId() == R.id.tv_cancel) {
                    String title = ((TextView) view).getText().toString();
                    if (title.equals(getString(R.string.cancel_order))) {
                        // Cancel goes through a confirmation dialog with type 1 and op 3, while
                        // stopping the service uses type 2 and op 0.
                        showConfirmDialog(order.servId, getString(R.string.confirm_cancel_order), 1, 3);
                    } else if (title.equals(getString(R.string.stop_service))) {
                        showConfirmDialog(order.servId, getString(R.string.confirm_finish_order), 2, 0);
                    }
                } else {
                    openOrderDetail(order);
                }
            }
        });
        super.initViews();
    }


    private void showConfirmDialog(final long servId, String msg, final long type, final int op) {
        final CustomDialog dialog = new CustomDialog(getContext());
        // The dialog is shown before its texts and buttons are set.
        dialog.show();
        dialog.setTexts(msg, null);
        // Only the left "confirm" button triggers the step operation; the right "consider" button
        // just closes the dialog.
        dialog.setLeftButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.gray), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((OrderPresenter) presenter).stepOp(servId, type, op);
            }
        });
        dialog.setRightButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void openOrderDetail(OrderDetail order) {
        Bundle bundle = new Bundle();
        // Only the service id is passed, so the detail page must look the order up itself.
        bundle.putLong("servId", order.servId);
        ActivityLauncher.startCommonPageWithBundle(getContext(), OrderDetailFragment.class.getName(), bundle);
    }

    public void goPay(GoodsSnapInfo info, UserInfo user, long servId, String payDeadline, long orgId) {
        PayRequest request = new PayRequest();

        // Stays 0 when neither the given user nor the snapshot's accepting user exists, and
        // docName is then null as well.
        long drId = 0;
        if (user != null) {
            drId = user.userId;
        } else {
            user = info.acceptUserObj;
            if (user != null) {
                drId = user.userId;
            }
        }
        request.drId = drId;
        request.orgId = orgId;
        request.busiId = servId;
        request.busiType = info.goodsType;
        request.desp = info.goodsTypeName;
        request.money = info.price;

        Bundle bundle = new Bundle();
        bundle.putString("docName", user != null ? user.userName : null);
        // For example, with a type name "Consult", the formatted price and a snapshot name
        // "Video", this reads "Consult  <price>/Video", with two spaces after the type name.
        bundle.putString("orderName", info.goodsTypeName + "  " + getString(R.string.price_symbol,info.price) + "/" + info.snapName);
        bundle.putString("payDeadline", payDeadline);
        bundle.putParcelable("request", request);
        bundle.putInt("type", 2);    // 订单列表的支付 type 设为2
        ActivityLauncher.startCommonPageWithBundle(getContext(), PayFragment.class.getName(), bundle);
    }

    @Override
    public void loadData() {
        // The first load is always a full reload, and it shows the page-level loading state
        // instead of the swipe spinner.
        isRefresh = true;
        pageStateLayout.showLoading();
        requestOrders();
    }

    private void requestOrders(){
        // Without a category no request is sent, so the page keeps whatever state was last shown.
        if (category == null) return;
        ((OrderPresenter) presenter).loadOrders(isRefresh, category.getCateType(), categoryId);
    }


    @Subscribe
    public void onEvent(OrderStepOpEvent event) {
        // Loading is hidden for every step event, including types that change nothing here.
        hideLoading();
        switch (event.eventType) {
            case 3:
            case 4:
            case 5:
                if (adapter != null) {
                    ((OrderPresenter) presenter).updateStepStatus(adapter.orders, event.servId, event.eventType);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 订单状态改变（确定订单/结束订单）及订单列表加载结果
     */
    @Subscribe
    public void onEvent(OrderListEvent event) {
        // Types 1 and 2 update the matching order in every listening fragment, whoever made the
        // request, and return before the refresh spinner is touched.
        switch (event.eventType) {
            case 1:
            case 2:
                updateOrderStatus(event.servId, event.eventType);
                return;
        }

        // List results from another presenter are ignored, so this list only shows the answers to
        // its own requests.
        if(event.presenter != presenter) return;

        // The spinner stops for both success and error results.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // 1000 carries the loaded page and whether it is the last; 1001 is a load failure.
                showOrders(event.orderList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    private void showOrders(List<OrderDetail> orders, boolean end) {
        // An empty result switches the whole page to the empty state and leaves the adapter
        // unchanged.
        if (orders.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setOrders(orders);
        }
        // The footer is marked as finished when the presenter reports no more pages; otherwise it
        // is reset so the next scroll can load again.
        if (end) {
            refreshLayout.setLoadMoreEnd();
        } else refreshLayout.finishLoadMore();
    }

    @Override
    public void onErrorMessage(String msg) {
        // A failed next-page load is shown on the load-more footer, while a failed reload shows
        // the message as a toast.
        if(!isRefresh) {
            refreshLayout.loadMoreError();
        }else {
            ToastUtil.show(getContext(), msg);
        }
    }

    // 评价之后进行本地更新
    @Subscribe
    public void onEvent(EvaEvent event) {
        // Only event type 2 carries a new evaluation id to apply.
        if (event.eventType == 2) {
            updateEvaluation(event.servId, event.evaId);
        }
    }

    private void updateEvaluation(long servId, long evaId) {
        if (adapter != null) {
            ((OrderPresenter) presenter).setEvaluated(adapter.orders, servId, evaId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * operator is the OrderListEvent type, 1 or 2.
     */
    private void updateOrderStatus(long servId, int operator) {
        if (adapter != null) {
            ((OrderPresenter) presenter).updateStepStatus(adapter.orders, servId, operator);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public int getLayoutId() {
        // This layout must contain the view R.id.swipeRefreshLayout that initViews looks up.
        return R.layout.layout_common_swipe_refresh;
    }

    @Override
    public String getTitle() {
        // The list has no title of its own.
        return null;
    }
}
