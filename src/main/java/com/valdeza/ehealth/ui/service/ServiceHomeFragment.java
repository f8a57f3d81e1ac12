/*
 * Shows a home screen with two lists, the user's special services and the orders waiting for
 * audit, and lets the user act on each order. loadData asks the ServiceAuditPresenter for both
 * lists, and event-bus handlers fill the matching adapter when the result arrives. Tapping an
 * order's buttons either opens the cancel dialog, sends an audit request, or opens a chat or the
 * order detail page. When an audit request succeeds, the change is applied to the order list in
 * place. When a service is added or updated, the services list is reloaded.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServiceAddUpdateEvent;
import com.valdeza.ehealth.event.ServiceOrderListEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ServiceOrderAdapter3;
import com.valdeza.ehealth.ui.adapter.SpecialPacketAdapter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.ServiceAuditPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

public class ServiceHomeFragment extends BaseFragment {

    /**
     * Lists the user's special services. Tapping a row opens ServiceAddFragment with that service
     * under the "service" key.
     */
    RecyclerView packRecycler;
    SpecialPacketAdapter packAdapter;

    /**
     * Lists the orders returned by loadAuditingOrders. Its click listener tells the row's buttons
     * apart by view id.
     */
    RecyclerView orderRecycler;
    ServiceOrderAdapter3 orderAdapter;

    TextView addButton;

    /**
     * Every handler and click path casts presenter to ServiceAuditPresenter, so newPresenter must
     * keep returning that type or an instance of it.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.special_service);
    }

    public ServiceAuditPresenter newPresenter() {
        return new ServiceAuditPresenter();
    }

    @Override
    public void initViews() {
        packRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_pack);
        packRecycler.setNestedScrollingEnabled(false);
        packRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        packRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both SpecialPacketAdapter flags are passed as literals here; what they switch is decided
        // inside the adapter.
        packAdapter = new SpecialPacketAdapter(false, true);
        packAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                SpecialService service = packAdapter.getService(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("service", service);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceAddFragment.class.getName(), bundle);
            }
        });
        packRecycler.setAdapter(packAdapter);

        orderRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_order);
        orderRecycler.setNestedScrollingEnabled(false);
        orderRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        orderRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        orderAdapter = new ServiceOrderAdapter3();
        orderAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The order is looked up before the branch because each path needs it. The cancel
                // id opens the dialog, the confirm id sends the audit right away, the message id
                // opens a chat, and any other view opens ServiceOrderDetailFragment with the
                // orderId.
                final ServiceOrder order = orderAdapter.getOrder(position);
                if (view.getId() == R.id.tv_cancel) {
                    confirmCancelOrder(order);
                } else if (view.getId() == R.id.tv_confirm) {
                    // The loading indicator shown here is cleared by the ServiceOrderOpEvent
                    // handler, which calls hideLoading before anything else.
                    showLoading();
                    ((ServiceAuditPresenter) presenter).auditOrder(order.orderId, 1L);
                } else if (view.getId() == R.id.tv_msg) {
                    UserInfo userInfo = order.clientUserObj;
                    // An order without clientUserObj has no chat target, so the message tap then
                    // does nothing.
                    if (userInfo != null) {
                        ActivityLauncher.openChat(getContext(), userInfo.userId);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("orderId", order.orderId);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderDetailFragment.class.getName(), bundle);
                }
            }
        });
        orderRecycler.setAdapter(orderAdapter);

        addButton = (TextView) rootView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startCommonPage(getContext(), ServiceAddFragment.class.getName());
            }
        });

        super.initViews();
    }

    /**
     * The two requests are independent, and their results come back through the
     * SpecialServiceListEvent and ServiceOrderListEvent handlers below.
     */
    @Override
    public void loadData() {
        ((ServiceAuditPresenter) presenter).loadServiceInfos(ISATApplication.getLoginUserId());
        ((ServiceAuditPresenter) presenter).loadAuditingOrders();
    }

    /**
     * The dialog is shown first and then filled in. The left button only closes it. The right
     * button closes it and sends auditOrder with -1L, whereas the confirm path sends 1L.
     */
    public void confirmCancelOrder(final ServiceOrder order) {
        final CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.show();

        customDialog.setTexts(getString(R.string.cancel_service_order_tip), null);
        customDialog.setLeftButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                ((ServiceAuditPresenter) presenter).auditOrder(order.orderId, -1L);
            }
        });
    }

    @Subscribe
    public void onEvent(SpecialServiceListEvent event) {
        // Events posted by other presenters are ignored, so a list loaded for another screen
        // cannot replace this one.
        if (event.presenter != presenter) {
            return;
        }

        // In type 1000 the adapter's services are replaced with the event's list. In type 1001 the
        // error is shown. Any other type is ignored.
        switch (event.eventType) {
            case 1000:
                packAdapter.setServices(event.dataList);

                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiceOrderListEvent event) {
        if (event.presenter != presenter) {
            return;
        }

        // The branches work the same way as for the services list: 1000 replaces the orders, 1001
        // shows the error.
        switch (event.eventType) {
            case 1000:
                orderAdapter.setOrders(event.dataList);

                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiceOrderOpEvent event) {
        // The loading indicator is hidden for every op event, before any check on which presenter
        // posted it.
        hideLoading();

        switch (event.eventType) {
            // The success branch does not check the presenter, so an op event from any presenter
            // edits the adapter's current order list in place through applyAuditToList.
            // notifyDataSetChanged then redraws the list. Nothing happens if the event carries no
            // request.
            case 1000:
                ServiceOrderOpRequest opRequest = event.request;
                if (opRequest != null) {
                    ((ServiceAuditPresenter) presenter).applyAuditToList(opRequest, orderAdapter.getOrders());
                    orderAdapter.notifyDataSetChanged();
                }

                break;
            case 1001:
                // Only errors from this fragment's own presenter are shown.
                if (event.presenter != presenter) {
                    return;
                }
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiceAddUpdateEvent event) {
        // A successful add or update from any source triggers a reload of the services list for
        // the logged-in user.
        if (event.eventType == 1000) {
            ((ServiceAuditPresenter) presenter).loadServiceInfos(ISATApplication.getLoginUserId());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_home;
    }
}
