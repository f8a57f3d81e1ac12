/*
 * Screen for a provider's online service: an on/off switch with a price, above a paged,
 * pull-to-refresh list of orders where each row can be cancelled, confirmed or messaged. Two
 * presenters drive it. The base OnlineServicePresenter reads and changes the switch and the price.
 * A separate OrderPresenter loads the orders and runs order steps. Replies arrive as EventBus
 * events, and the OnlineServiceEvent and OrderListEvent handlers compare the event's presenter
 * with their own. The shared isRefresh flag records whether the last order request was a refresh
 * or a load-more, which decides how errors are shown.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OnlineServiceEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderStepOpEvent;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.OnlineOrderAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.service.EditContentFragment;
import com.valdeza.ehealth.ui.presenter.OnlineServicePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.Toaster;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 线上服务
 */
public class OnlineServiceFragment extends BaseFragment implements View.OnClickListener {
    CommonSwipeRefreshLayout refreshLayout;

    OnlineOrderAdapter adapter;

    ImageView switchView;

    ConstraintLayout moneyLayout;

    TextView moneyText;

    /**
     * Second presenter, kept apart from the base presenter, used for loading orders and for order
     * step operations. It is created in onCreate so it already exists when initViews registers the
     * row clicks that use it.
     */
    OrderPresenter inquiryPresenter;

    /**
     * True when an order request replaces the list (first load or pull-to-refresh) and false for
     * load-more. onErrorMessage reads it to choose between a toast and a failed load-more footer.
     */
    boolean isRefresh = true;

    @Override
    public com.valdeza.ehealth.ui.presenter.BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_online_service;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inquiryPresenter = new OrderPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.online_inquiry);
    }

    public OnlineServicePresenter newPresenter() {
        return new OnlineServicePresenter();
    }

    @Override
    public void initViews() {
        switchView = (ImageView) rootView.findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        moneyLayout = (ConstraintLayout) rootView.findViewById(R.id.money_layout);
        moneyLayout.setOnClickListener(this);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(),
                R.dimen.divider, R.dimen.divider_16));
        adapter = new OnlineOrderAdapter();
        // Wrapping the order adapter in LoadMoreAdapter adds the footer whose state showOrders and
        // onErrorMessage drive through loadMoreEnd, loadMoreComplete and loadMoreFailed.
        refreshLayout.setAdapter(new LoadMoreAdapter(adapter, refreshLayout));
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
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // One listener serves the whole row, and the id of the clicked child view picks
                // the action.
                OrderDetail order = adapter.getOrder(position);
                Bundle bundle = new Bundle();
                if (view.getId() == R.id.tv_cancel) {
                    String title = getString(R.string.confirm_cancel_order);
                    // Cancel asks for confirmation first and then calls stepOp with step 1 and
                    // operation type 3. Confirm calls stepOp with step 1 and type 2 at once, after
                    // showLoading; the OrderStepOpEvent handler hides the loading indicator again.
                    showConfirmDialog(order.servId, title, 1L, 3);
                } else if (view.getId() == R.id.tv_confirm) {
                    showLoading();
                    inquiryPresenter.stepOp(order.servId, 1L, 2);
                } else if (view.getId() == R.id.tv_msg) {
                    ActivityLauncher.openChat(getContext(), order.clientUserObj.userId);
                }
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // Fetches the current switch state with requestOnlineService(0, 0.0F) and the first page
        // of orders. The state reply comes back as OnlineServiceEvent 1000 and fills the switch
        // and the price.
        isRefresh = true;
        ((OnlineServicePresenter) presenter).requestOnlineService(0,0.0F);
        requestData();
    }

    public void requestData() {
        // The query arguments are fixed here, and isRefresh is passed through so the presenter can
        // tell a refresh from a load-more.
        inquiryPresenter.loadOrders(isRefresh, "2345", 2000104L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // Turning on needs a price that parses. For example, text "30" becomes 30.0 and
                // requestOnlineService(1, 30.0) is sent. Empty or non-numeric text throws, shows
                // the please-input-money toast and leaves the switch off. Turning off sends
                // requestOnlineService(2, 0.0F) and does not clear the selected state locally.
                boolean isOn = switchView.isSelected();
                if(!isOn){
                    String text = moneyText.getText().toString();
                    try{
                        float money = Float.valueOf(text);
                        // The switch is marked on before the request finishes.
                        switchView.setSelected(!isOn);
                        ((OnlineServicePresenter) presenter).requestOnlineService(1,money);
                    }catch (Exception e){
                        Toaster.show(getContext(),R.string.please_input_money);
                    }
                }
                else{
                    ((OnlineServicePresenter) presenter).requestOnlineService(2,0.0F);
                }
                break;
            case R.id.money_layout:
                // The price can only be edited while the service is off, and the toast tells the
                // user to go offline first.
                if(switchView.isSelected()) {
                    Toaster.show(getContext(), "先下线再更改价格");
                    return;
                }
                Bundle bundle = new Bundle();
                // Opens the shared edit screen with type 6 and the current price as its initial
                // content, under request code 6. onActivityResult copies the returned content back
                // into the price text.
                bundle.putInt("type",6);
                bundle.putString("content",moneyText.getText().toString());
                Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(),
                        EditContentFragment.class.getName(),bundle);
                startActivityForResult(intent,6);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not compared, so any OK result that carries data sets the price
        // text. The new price reaches the server only when the switch is next turned on.
        if(resultCode==Activity.RESULT_OK&&data!=null){
            String content = data.getStringExtra("content");
            moneyText.setText(content);
        }
    }

    @Subscribe
    public void onEvent(OrderStepOpEvent event) {
        // hideLoading runs for every step event. Event types 3, 4 and 5 reload the orders from the
        // first page.
        hideLoading();
        switch (event.eventType) {
            case 3:
            case 4:
            case 5:
                isRefresh = true;
                requestData();
                break;
        }
    }

    @Subscribe
    public void onEvent(OnlineServiceEvent event){
        // Type 1000 turns the switch on only when status is 1 and shows the returned price. Type
        // 1001 shows the error.
        if(event.presenter!=presenter) return;
        switch (event.eventType) {
            case 1000:
                switchView.setSelected(event.status==1L);
                moneyText.setText(String.valueOf(event.price));
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(OrderListEvent event) {
        // Type 1002 forces a reload whichever presenter posted it, so order changes made elsewhere
        // refresh this list. Only events from inquiryPresenter go on to stop the spinner and
        // update the list.
        if(event.eventType == 1002){
            isRefresh = true;
            requestData();
        }
        if(event.presenter!=inquiryPresenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showOrders(event.orderList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        // A failed load-more marks the footer as failed, while a failed refresh or first load
        // shows the message as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        } else {
            Toaster.show(getContext(), errorMessage);
        }
    }

    public void showOrders(List<OrderDetail> orderList, boolean isLastPage) {
        // An empty page shows the empty state and leaves the adapter untouched. isLastPage then
        // decides whether the footer shows the end or allows another load-more.
        if (orderList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setOrders(orderList);
        }
        if (isLastPage) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    /**
     * The left button dismisses the dialog and calls stepOp with the given ids. The right button
     * only dismisses it.
     */
    private void showConfirmDialog(final long servId, String message, final long stepId,
                                   final int stepOpType) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(message, null);
        dialog.setLeftButton(getString(R.string.confirm),
                ContextCompat.getColor(getContext(), R.color.gray), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        inquiryPresenter.stepOp(servId, stepId, stepOpType);
                    }
                });
        dialog.setRightButton(getString(R.string.consider),
                ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
}
