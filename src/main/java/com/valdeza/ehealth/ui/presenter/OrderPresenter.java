/*
 * Loads paged order lists, runs step operations on one order, and edits local order objects after
 * an action. loadOrders and the list branch of onSuccess share pageNum, refresh and the
 * accumulated orderDetails list. Each response is appended, and the event is passed on carrying
 * the whole list. stepOp records its arguments so onSuccess can tag the OrderStepOpEvent with
 * servId and an eventType before the base class gets it. setEvaluated and updateStepStatus change
 * a list the caller passes in.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderStepOpEvent;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.param.OrderListRequest;
import com.valdeza.ehealth.model.param.OrderStepOpRequest;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

public class OrderPresenter extends BasePresenter {

    /**
     * Next page to request. It starts at 1 and is advanced by fillOrderList when a list response
     * arrives, not when a request is sent.
     */
    private int pageNum = 1;
    private List<OrderDetail> orderDetails = new ArrayList<>();
    /**
     * Set by the most recent loadOrders call and read only when a response arrives, so overlapping
     * requests share one value.
     */
    boolean refresh;

    public void loadOrders(boolean refresh, String status, long goodsType) {
        this.refresh = refresh;
        OrderListRequest request = new OrderListRequest();
        request.status = status;
        request.pageNum = pageNum;
        request.goodsType = goodsType;
        // A refresh sends page 1 but leaves the pageNum field alone until the response comes back.
        if (refresh) {
            request.pageNum = 1;
        }

        Subscription subscription = getApiClient().send(
                "orderList.mo", request,
                OrderListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Sends only servId, with no page or status. Its OrderListEvent still goes through
     * fillOrderList, so it appends to orderDetails and advances pageNum under whatever refresh
     * flag the last loadOrders call set.
     */
    public void loadOrdersByServ(long servId) {
        OrderListRequest request = new OrderListRequest();
        request.servId = servId;

        Subscription subscription = getApiClient().send(
                "orderList.mo", request,
                OrderListEvent.class, this);
        subscriptions.add(subscription);
    }

    private long stepOpType;
    private int stepStatus;
    private long servId;
    /**
     * opType, status and servId are kept so onSuccess can tag the response. A second call before
     * the first response arrives overwrites them.
     */
    public void stepOp(long servId, long opType, int status) {
        this.stepOpType = opType;
        this.stepStatus = status;
        this.servId = servId;

        OrderStepOpRequest request = new OrderStepOpRequest();
        request.servId = servId;
        request.opType = opType;
        // Only opType 1 and 2 set a stepType. Any other value leaves stepType as the request
        // object has it.
        if (opType == 1) {
            request.stepType = 2006102100;
        } else if (opType == 2) {
            request.stepType = 2006103100;
        }
        request.status = status;
        Subscription subscription = getApiClient().send(
                "orderStepOp.mo", request,
                OrderStepOpEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof OrderListEvent) {
            fillOrderList((OrderListEvent) event);
        } else if (event instanceof OrderStepOpEvent) {
            OrderStepOpEvent opEvent = (OrderStepOpEvent) event;
            // The response is tagged with the servId of the latest stepOp call, not necessarily
            // the call that produced it.
            opEvent.servId = servId;
            // Mapping: opType 1 with status 2 gives eventType 3, and with status 3 gives 4. opType
            // 2 gives 5 for any status. Every other combination keeps the eventType as received.
            if (stepOpType == 1) {
                if (stepStatus == 2) {
                    event.eventType = 3;
                } else if (stepStatus == 3) {
                    event.eventType = 4;
                }
            } else if (stepOpType ==2L) {
                event.eventType = 5;
            }
        }
        // List and step events both reach the base class after any tagging or list filling.
        super.onSuccess(event);
    }

    @Override
    public void onFailure(BaseEvent event) {
        // Step failures show an error toast before the base class gets the event. All other
        // failures go straight through.
        if (event instanceof OrderStepOpEvent) {
            String errMsg = ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event);
            ToastUtil.show(ISATApplication.getInstance(), errMsg);
        }
        super.onFailure(event);
    }

    private void fillOrderList(OrderListEvent event) {
        List<OrderDetail> details = event.orderList;
        // A refresh drops earlier pages and resets the counter. A refresh response therefore
        // always leaves pageNum at 2, and each later page adds one (2 to 3, and so on).
        if (refresh) {
            orderDetails.clear();
            pageNum = 1;
        }
        pageNum++;
        if (details != null && details.size() > 0) {
            orderDetails.addAll(details);
            // A full page of 10 leaves end false. A shorter page, say 7, sets it true. When the
            // total is an exact multiple of 10, one more empty page is needed before end becomes
            // true.
            event.end = details.size() == 10 ? false : true;
        } else {
            event.end = true;
        }
        // The event now holds the shared accumulated list, so the receiver sees every page loaded
        // since the last refresh, not only this one.
        event.orderList = orderDetails;
    }

    /**
     * Marks the first order whose servId matches as status 5 and stores evaId on it. If no order
     * matches, or the list is null or empty, nothing changes.
     */
    public void setEvaluated(List<OrderDetail> orderDetails,long servId, long evaId) {
        if (orderDetails !=null && orderDetails.size() > 0) {
            for (OrderDetail orderDetail : orderDetails) {
                if (orderDetail.servId == servId) {
                    orderDetail.status = 5;
                    orderDetail.evaId = evaId;
                    break;
                }
            }
        }
    }

    /**
     * Only the first order with a matching servId is changed. op 1 sets cancelStatus and isEnd to
     * 1, op 2 and op 3 set status to 2 and 3, op 4 sets isEnd to 1 only, and op 5 sets status to
     * 4. Any other op changes nothing.
     */
    public void updateStepStatus(List<OrderDetail> orderDetails,long servId, int op) {
        if (orderDetails != null && orderDetails.size() > 0) {
            for (OrderDetail orderDetail : orderDetails) {
                if (orderDetail.servId == servId) {
                    if (op == 1) { //取消
                        orderDetail.cancelStatus = 1;
                        orderDetail.isEnd = 1;
                    } else if (op == 2) {
                        orderDetail.status = 2;
                    } else if (op == 3) {
                        orderDetail.status = 3;
                    } else if (op == 4) {
                        orderDetail.isEnd = 1;
                    } else if (op == 5) {
                        orderDetail.status = 4;
                    }
                    break;
                }
            }
        }
    }
}
