/*
 * Shows one service order and lets the user act on it according to its stage. The order comes
 * either as a parcelable in the arguments or, when only a servId is given, is fetched through
 * OrderPresenter and returned as an OrderListEvent of type 1000. loadData then redraws every view
 * from the orderDetail field. Clicks are routed by the current label text of the two buttons, and
 * results return through the EventCallback methods or EventBus subscriptions, most of which change
 * orderDetail locally and call loadData again instead of refetching. A CountDownTimer shows the
 * remaining payment time for unpaid orders.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ComplaintEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderOpEvent;
import com.valdeza.ehealth.event.OrderStepOpEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CancelOrderDialog;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.EvaluationDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.OrderUtil;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener, EventCallback {

    /**
     * The order being shown. It stays null until the arguments or a presenter result supply it,
     * and every click and event handler reads or checks it.
     */
    OrderDetail orderDetail;
    /**
     * Read from the arguments and used to fetch the order when no parcelable was passed. The
     * cancel and stop-service confirmations in onClick also pass this field, not
     * orderDetail.servId.
     */
    long servId;

    ScrollView scrollView;
    LinearLayout userLayout, menuLayout, tipLayout;
    TextView goButton, complaintButton, statusText, deadlineText, doctorNameText, patientNameText;
    TextView sickTypeText, serviceTimeText, orderTotalText, orderNoText, orderTimeText;
    TextView payTimeText, serviceStartTimeText, serviceEndTimeText, orderStatusText;

    ImageView doctorAvatar;

    /**
     * Created only when the payment deadline is still in the future. deadlineMillis holds the
     * remaining time when counting starts, and remainMillis is updated on each tick and set to
     * zero at finish.
     */
    CountDownTimer countDownTimer;
    long deadlineMillis, remainMillis;

    @Override
    public BasePresenter createPresenter() {
        return createOrderPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            orderDetail = args.getParcelable("orderDetail");
            servId = args.getLong("servId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.order_detail);
    }

    public OrderPresenter createOrderPresenter() {
        return new OrderPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_detail;
    }

    @Override
    public void initViews() {
        // inflate replaces the stub with its layout in the hierarchy, so this lookup has to run
        // once per view creation.
        userLayout = ((LinearLayout) ((ViewStub) rootView.findViewById(R.id.view_stub_user)).inflate());
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        deadlineText = (TextView) rootView.findViewById(R.id.tv_deadline);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Starts the page at the top of the scroll content.
        scrollView.smoothScrollTo(0,0);
        menuLayout = (LinearLayout) rootView.findViewById(R.id.lin_menu);
        goButton = (TextView) rootView.findViewById(R.id.tv_go);
        goButton.setOnClickListener(this);
        complaintButton = (TextView) rootView.findViewById(R.id.tv_complaint);
        complaintButton.setOnClickListener(this);

        tipLayout = (LinearLayout) rootView.findViewById(R.id.lin_tip);
        doctorNameText = (TextView) rootView.findViewById(R.id.tv_doc_name);
        doctorAvatar = (ImageView) rootView.findViewById(R.id.iv_doc_ava);
        patientNameText = (TextView) rootView.findViewById(R.id.tv_patient_name);
        sickTypeText = (TextView) rootView.findViewById(R.id.tv_sick_type);
        serviceTimeText = (TextView) rootView.findViewById(R.id.tv_service_time);
        orderTotalText = (TextView) rootView.findViewById(R.id.tv_order_total);

        orderNoText = (TextView) rootView.findViewById(R.id.tv_order_no);
        orderTimeText = (TextView) rootView.findViewById(R.id.tv_order_time);
        payTimeText = (TextView) rootView.findViewById(R.id.tv_pay_time);
        serviceStartTimeText = (TextView) rootView.findViewById(R.id.tv_service_start_time);
        serviceEndTimeText = (TextView) rootView.findViewById(R.id.tv_service_end_time);
        orderStatusText = (TextView) rootView.findViewById(R.id.tv_order_status);
        super.initViews();
    }

    private void startCountDown(String payDeadline) {

        // Remaining time is the parsed deadline minus the device clock. For example, a deadline of
        // 10:30:00 read at 10:00:00 gives 1,800,000 ms, counted down in 1000 ms ticks. A deadline
        // already past gives zero or less and no timer.
        deadlineMillis = DateUtil.parseMillis(payDeadline, "yyyy-MM-dd HH:mm:ss") - new Date().getTime();
        remainMillis = deadlineMillis;
        if (deadlineMillis > 0) {
            countDownTimer = new CountDownTimer(deadlineMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainMillis = millisUntilFinished;
                    deadlineText.setText(getString(R.string.remain_pay_time, DateUtil.formatCountDown(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    // Zero is set explicitly so the last text shows a zero countdown instead of
                    // the last tick's value.
                    remainMillis = 0;
                    deadlineText.setText(getString(R.string.remain_pay_time, DateUtil.formatCountDown(remainMillis)));
                }
            };

            countDownTimer.start();
        } else {
            deadlineText.setText(R.string.order_over_pay_deadline);
        }
    }

    @Override
    public void loadData() {
        // Without an order, the loading state is shown and a fetch starts only for a nonzero
        // servId. With servId 0 the page stays as it is. The fetched order arrives later in
        // onEvent(OrderListEvent).
        if (orderDetail == null) {
            if (servId != 0) {
                pageStateLayout.showLoading();
                ((OrderPresenter) presenter).loadOrdersByServ(servId);
            }
            return;
        }

        // The tip is hidden for cancelled orders. The go button is hidden only when the order has
        // ended without an evaluation.
        tipLayout.setVisibility(orderDetail.cancelStatus > 0 ? View.GONE : View.VISIBLE);
        goButton.setVisibility(orderDetail.isEnd == 1 && orderDetail.evaId == 0 ? View.GONE : View.VISIBLE);

        // For status 4 this replaces the cancel-based rule above, so visibility then depends only
        // on isEnd.
        if (orderDetail.status == 4) {
            tipLayout.setVisibility(orderDetail.isEnd == 1 ? View.GONE : View.VISIBLE);
        }

        sickTypeText.setText(orderDetail.despIllness);

        GoodsSnapInfo snapInfo = orderDetail.goodsSnapObj;
        // Stays 0 when there is no goods snapshot, and is passed that way into the status text
        // lookup.
        long goodsType = 0;
        if (snapInfo != null) {
            // Shows the price followed by the snapshot name, joined by a slash.
            serviceTimeText.setText(getString(R.string.price_symbol, snapInfo.price) + "/" + snapInfo.snapName);
            orderTotalText.setText(getString(R.string.price_symbol, snapInfo.price));
            goodsType = snapInfo.goodsType;

            UserInfo acceptUserInfo = snapInfo.acceptUserObj;
            if (acceptUserInfo != null) {
                doctorNameText.setText(acceptUserInfo.userName);

                // The doctor's gender picks a default avatar resource, which is passed twice to
                // the loader together with the photo Uri.
                int avatar = AvatarRes.getDocAvatar(acceptUserInfo.gender, true);
                ImageLoaderFactory.getInstance().displayImageFull(getContext(), doctorAvatar, Uri.parse(acceptUserInfo.getPhotoUrl()), true, true, avatar, avatar);
            }
        }

        statusText.setText(OrderUtil.getOrderStatusText(String.valueOf(orderDetail.status), orderDetail.cancelStatus, orderDetail.isEnd, goodsType));
        orderStatusText.setText(getString(R.string.order_status, OrderUtil.getOrderStatusText(String.valueOf(orderDetail.status), orderDetail.cancelStatus, orderDetail.isEnd, goodsType)));

        // Orders below level two are unpaid and get the payment countdown. Statuses 2 to 5 each
        // set their own deadline text and status colour.
        if (!OrderUtil.isLevelTwoOrHigher(orderDetail.status)) {

            if (orderDetail.isEnd == 1) {
                deadlineText.setText(R.string.order_over_pay_deadline);
            } else {
                startCountDown(orderDetail.payDeadline);
            }

            userLayout.setBackgroundResource(R.color.colorPrimary);
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            deadlineText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (orderDetail.status == 2) {

            // A paid order that has ended or been cancelled shows no deadline line.
            if (orderDetail.isEnd == 1 || orderDetail.cancelStatus > 0) {
                deadlineText.setText("");
            } else {
                deadlineText.setText(R.string.payed_tip);
            }

            userLayout.setBackgroundResource(R.color.colorPrimary);
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            deadlineText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (orderDetail.status == 3) {

            // The remaining service time is worked out once per loadData call and does not update
            // live, unlike the payment countdown.
            long deadline = DateUtil.parseMillis(orderDetail.serverDeadline, "yyyy-MM-dd HH:mm:ss");
            long currentTime = new Date().getTime();
            deadlineText.setText(getString(R.string.remain_ask_time, DateUtil.formatRemain(deadline - currentTime)));

            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            deadlineText.setVisibility(View.VISIBLE);
        } else if (orderDetail.status == 4) {

            // An ended order shows that the comment period is over. Otherwise the remaining time
            // is the evaluation deadline minus now.
            if (orderDetail.isEnd == 1) {
                deadlineText.setText(R.string.order_over_comment_deadline);
            } else {
                long deadline = DateUtil.parseMillis(orderDetail.evaDeadline, "yyyy-MM-dd HH:mm:ss");
                long currentTime = new Date().getTime();
                deadlineText.setText(getString(R.string.remain_comment_time, DateUtil.formatRemain(deadline - currentTime)));
            }
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_green));
        } else if (orderDetail.status == 5) {
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_green));
        }

        // onClick compares the button text with string resources, so the labels returned here
        // decide which action a tap performs.
        goButton.setText(OrderUtil.getOrderActionText(String.valueOf(orderDetail.status)));
        patientNameText.setText(orderDetail.servName);

        orderNoText.setText(getString(R.string.order_number, String.valueOf(orderDetail.servId)));
        orderTimeText.setText(getString(R.string.order_time, orderDetail.createTime));

        // The timeline rows are only ever made visible here, so each loadData reveals more of them
        // as the status rises.
        if (OrderUtil.isLevelTwoOrHigher(orderDetail.status)) {
            payTimeText.setVisibility(View.VISIBLE);
            payTimeText.setText(getString(R.string.pay_time, orderDetail.payTime));
        }

        if (OrderUtil.isLevelThreeOrHigher(orderDetail.status)) {
            serviceStartTimeText.setVisibility(View.VISIBLE);
            serviceStartTimeText.setText(getString(R.string.service_start_time, orderDetail.acceptTime));
        }

        if (OrderUtil.isLevelFourOrHigher(orderDetail.status)) {
            serviceEndTimeText.setVisibility(View.VISIBLE);
            serviceEndTimeText.setText(getString(R.string.service_end_time, orderDetail.serverTime));

            // The complaint button appears only for orders at level four or higher that have no
            // complaint yet. onClick also rejects a second complaint by cptId.
            if (orderDetail.cptId == 0) {
                complaintButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The left "confirm" button closes the dialog and sends the step operation to the presenter.
     * The right "consider" button only closes it. The result comes back later as an
     * OrderStepOpEvent.
     */
    private void showConfirmDialog(final long servId, String content, final long serOp, final int serOpType) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(content, null);
        dialog.setLeftButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.gray), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((OrderPresenter) presenter).stepOp(servId, serOp, serOpType);
            }
        });

        dialog.setRightButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps before the order has loaded do nothing.
        if (orderDetail == null) {
            return;
        }

        GoodsSnapInfo goodsSnapInfo = orderDetail.goodsSnapObj;
        UserInfo acceptUserObj = goodsSnapInfo != null ? goodsSnapInfo.acceptUserObj : null;
        if (v == complaintButton) {

            String complaint = complaintButton.getText().toString();
            if (complaint.equals(getString(R.string.complaint))) {

                if (orderDetail.cptId != 0) {
                    ToastUtil.show(getContext(), R.string.has_complaint);
                } else {
                    // This opens the same dialog as showComplaintDialog but passes false as the
                    // boolean flag where that method passes true. The doctor id falls back to 0
                    // when the snapshot has no accepting user.
                    new CancelOrderDialog(getContext(), orderDetail.servId, orderDetail.orgId, acceptUserObj != null ? acceptUserObj.userId : 0, OrderUtil.parsePositiveFlag(orderDetail.refundMoney), orderDetail.refundMoney, false, this).showAtBottom();
                }
            } else if (complaint.equals(getString(R.string.cancel_order))) {
                // Cancelling sends operation 1 with type 3, and stopping the service sends
                // operation 2 with type 0. Both ask for confirmation first.
                showConfirmDialog(servId, getString(R.string.confirm_cancel_order), 1, 3);
            } else if (complaint.equals(getString(R.string.stop_service))) {
                showConfirmDialog(servId, getString(R.string.confirm_finish_order), 2, 0);
            }
        } else if (v == goButton) {

            String text = goButton.getText().toString();
            if (text.equals(getString(R.string.to_pay))) {
                // Payment needs the snapshot's price and snapId, so nothing happens when the
                // snapshot is missing.
                if (goodsSnapInfo != null)
                    startPayment(goodsSnapInfo, acceptUserObj, orderDetail.servId, orderDetail.payDeadline, orderDetail.orgId);
            } else if (text.equals(getString(R.string.confirm_order))) {
                // Confirming the order sends operation 1 with type 2 straight away, without a
                // confirmation dialog.
                if (orderDetail != null)
                    ((OrderPresenter) presenter).stepOp(orderDetail.servId, 1, 2);
            } else if (text.equals(getString(R.string.cancel_order))) {
                showComplaintDialog(orderDetail.servId, orderDetail.orgId, acceptUserObj != null ? acceptUserObj.userId : 0, OrderUtil.parsePositiveFlag(orderDetail.refundMoney), orderDetail.refundMoney);
            } else if (text.equals(getString(R.string.contact_doc))) {
                // Reads the accepting user from the order itself, not from the goods snapshot used
                // elsewhere in this method.
                UserInfo acceptUserInfo = orderDetail.acceptUserObj;
                if (acceptUserInfo != null) {
                    ChatActivity.startWithSysType(getContext(), String.valueOf(acceptUserInfo.userId), TIMConversationType.C2C, 1003105L);
                }
            } else if (text.equals(getString(R.string.contact_patient))) {
                UserInfo clientUserInfo = orderDetail.clientUserObj;
                if (clientUserInfo != null)
                    ActivityLauncher.openChat(getContext(), clientUserInfo.userId);
            } else if (text.equals(getString(R.string.see_comment))) {
                if (orderDetail != null)
                    new EvaluationDialog(getContext(), orderDetail.evaId, orderDetail.servId).showAtBottom();
            } else if (text.equals(getString(R.string.comment_doc))) {
                // The whole order is handed to the evaluation page. Its completion returns here as
                // an EvaEvent of type 2.
                Bundle args = new Bundle();
                args.putParcelable("orderDetail", orderDetail);
                ActivityLauncher.startCommonPageWithBundle(getContext(), OrderEvaFragment.class.getName(), args);
            }
        }
    }

    private void showComplaintDialog(long servId, long orgId, long drId, long refundAmount, String refundMoney) {
        new CancelOrderDialog(getContext(), servId, orgId, drId, refundAmount, refundMoney, true, this).showAtBottom();
    }

    /**
     * drId falls back to 0 without an accepting user. snapObj must be non-null, which the only
     * caller in onClick checks.
     */
    public void startPayment(GoodsSnapInfo snapObj, UserInfo usrObj, long orderId, String payDeadline, long orgId) {
        long drId = usrObj != null ? usrObj.userId : 0;

        Bundle args = new Bundle();
        args.putLong("drId", drId);
        args.putLong("servId", orderId);
        args.putString("price", snapObj.price);
        args.putLong("orgId", orgId);
        args.putLong("snapId", snapObj.snapId);
        ActivityLauncher.startCommonPageWithBundle(getContext(), OnlineServicePayFragment.class.getName(), args);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // A successful order operation is treated as a cancellation. The order is marked cancelled
        // and ended and the timer is stopped so it no longer writes the deadline text. The page is
        // then redrawn and the order list is told to refresh.
        if (event instanceof OrderOpEvent) {
            if (orderDetail != null) {
                orderDetail.cancelStatus = 1;
                orderDetail.isEnd = 1;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                loadData();
                ToastUtil.show(getContext(), R.string.cancel_success);
                postOrderRefresh();//刷新订单列表
            }
        } else if (event instanceof ComplaintEvent) {
            // Storing the new complaint id makes a later complaint tap show the "already
            // complained" toast. No redraw happens, so the complaint button stays visible.
            orderDetail.cptId = ((ComplaintEvent) event).cptId;
            ToastUtil.show(getContext(), R.string.complaint_success);
        }
    }

    /**
     * Needs a non-null orderDetail, which its only caller in onSuccess checks first. Event type 1
     * carries this order's id.
     */
    public void postOrderRefresh() {
        OrderListEvent evt = new OrderListEvent();
        evt.eventType = 1;
        evt.servId = orderDetail.servId;
        EventBus.getDefault().post(evt);
    }

    @Subscribe
    public void onEvent(EvaEvent event) {
        // A finished evaluation for this order moves it to status 5 and stores evaId. The nonzero
        // evaId keeps the go button visible after the redraw.
        if (event.eventType == 2) {

            if (orderDetail == null || orderDetail.servId != event.servId) {
                return;
            }

            orderDetail.status = 5;
            orderDetail.evaId = event.evaId;
            loadData();
        }
    }

    @Subscribe
    public void onEvent(OrderStepOpEvent event) {
        switch (event.eventType) {
            case 3:
                if (orderDetail != null) {
                    orderDetail.status = 3;
                    orderDetail.acceptTime = DateUtil2.getCurrentDateTime();
                    loadData();
                    ToastUtil.show(getContext(), R.string.confirm_success);
                }
                break;

            case 5:
                if (orderDetail != null) {
                    orderDetail.status = 4;
                    orderDetail.serverTime = DateUtil2.getCurrentDateTime();
                    loadData();
                    ToastUtil.show(getContext(), R.string.stop_success);
                }
                break;

            case 4:
                if (orderDetail != null) {
                    orderDetail.isEnd = 1;
                    loadData();
                    ToastUtil.show(getContext(), R.string.cancel_success);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(OrderListEvent event) {

        // This close-page check runs before the presenter filter below, so a type-2 event for this
        // order closes the page whichever presenter posted it.
        if (event.eventType == 2) {
            if (orderDetail != null && orderDetail.servId == event.servId) {
                onNavigationClick();
            }
        }

        // Other event types are handled only when this fragment's own presenter produced them, so
        // list results requested elsewhere are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // A result of 1000 takes the first order in the list. A null or empty list is
                // shown as an error, the same as type 1001.
                List<OrderDetail> ret = event.orderList;
                if (ret != null && ret.size() > 0) {
                    orderDetail = ret.get(0);
                    loadData();
                    pageStateLayout.showContent();
                } else {
                    showError(event);
                }
                break;

            case 1001:
                showError(event);
                break;
        }
    }


    @Override
    public void onFailure(BaseEvent event) {

    }

    /**
     * Cancelling the timer stops its callbacks from setting text on views after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
