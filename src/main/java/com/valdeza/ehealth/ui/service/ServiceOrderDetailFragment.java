/*
 * Loads a single service order by the id passed in the arguments and shows the service, the
 * patient, who accepted the order, the price and the times. It then offers up to three action
 * buttons, whose labels and visibility depend on the order's status, isEnd and evaId. The order
 * comes in through ServiceOrderGetEvent, and bindOrder redraws the whole screen from the order
 * field. Op events change that same field and call bindOrder again. For unpaid orders a
 * CountDownTimer shows the remaining payment time, and when it runs out it marks the order ended
 * and rebinds. Taps on the action buttons are routed by comparing the button's current label with
 * string resources.
 */
package com.valdeza.ehealth.ui.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.event.ServiceOrderGetEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.ServiceOrderPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class ServiceOrderDetailFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout patientLayout;
    TextView surnameText;
    TextView clientNameText;
    ImageView sexImage;
    TextView ageText;
    ImageView userArrow;
    TextView descText;

    TextView tipText;
    LinearLayout statusLayout;
    TextView menu1Text;
    TextView menu2Text;
    TextView menu3Text;

    LinearLayout planLayout;

    ViewStub customServerStub;
    ViewStub doctorServerStub;
    TextView serverNameText;
    ImageView serverImage;
    TextView acceptNameText;
    TextView acceptDescText;
    ImageView acceptArrow;
    LinearLayout detailLayout;

    ImageView packImage;
    TextView serviceNameText;

    TextView orderNoText;
    TextView buyTimeText;
    TextView serviceTimeText;
    TextView priceText;

    TextView timeTipText;

    /**
     * Read from the "orderId" argument in onCreate. It stays 0 if no arguments were given.
     */
    long orderId;
    /**
     * Null until ServiceOrderGetEvent success arrives, so getTitle, bindOrder and onClick all
     * return early while it is null.
     */
    ServiceOrder order;
    /**
     * Computed once as the deadline in milliseconds minus the current time. remainMillis then
     * follows the timer's ticks down to 0.
     */
    long countdownMillis;
    long remainMillis;
    /**
     * Must be cancelled before the order's state is changed elsewhere. Otherwise onFinish would
     * later set isEnd and rebind over the new state.
     */
    CountDownTimer countDownTimer;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getLong("orderId");
        }
    }

    @Override
    public String getTitle() {
        // Returns no title until the order has loaded. After that, the title is the status text
        // for status and isEnd.
        if (order == null) {
            return null;
        }

        return ServiceUtils.getOrderStatusText(order.status, order.isEnd);
    }

    public ServiceOrderPresenter newPresenter() {
        return new ServiceOrderPresenter();
    }

    @Override
    public void initViews() {
        toolbar.setNavigationIcon(R.drawable.ic_home_back);

        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        statusLayout = (LinearLayout) rootView.findViewById(R.id.ll_status);

        menu1Text = (TextView) rootView.findViewById(R.id.tv_menu1);
        menu2Text = (TextView) rootView.findViewById(R.id.tv_menu2);
        menu3Text = (TextView) rootView.findViewById(R.id.tv_menu3);
        menu1Text.setOnClickListener(this);
        menu2Text.setOnClickListener(this);
        menu3Text.setOnClickListener(this);

        packImage = (ImageView) rootView.findViewById(R.id.iv_pack_img);
        serviceNameText = (TextView) rootView.findViewById(R.id.tv_service_name);

        orderNoText = (TextView) rootView.findViewById(R.id.tv_order_no);
        buyTimeText = (TextView) rootView.findViewById(R.id.tv_buy_time);
        serviceTimeText = (TextView) rootView.findViewById(R.id.tv_service_time);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);

        surnameText = (TextView) rootView.findViewById(R.id.tv_surname);
        clientNameText = (TextView) rootView.findViewById(R.id.tv_client_name);
        sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        userArrow = (ImageView) rootView.findViewById(R.id.iv_user_arrow);
        userArrow.setVisibility(View.GONE);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);

        patientLayout = (LinearLayout) rootView.findViewById(R.id.ll_patient);

        customServerStub = (ViewStub) rootView.findViewById(R.id.view_custom_server);
        doctorServerStub = (ViewStub) rootView.findViewById(R.id.view_doctor_server);

        View itemView = customServerStub.inflate();
        serverNameText = (TextView) itemView.findViewById(R.id.tv_server);
        serverImage = (ImageView) itemView.findViewById(R.id.iv_img);
        acceptNameText = (TextView) itemView.findViewById(R.id.tv_accept_name);
        acceptDescText = (TextView) itemView.findViewById(R.id.tv_accept_desc);
        acceptArrow = (ImageView) itemView.findViewById(R.id.iv_accept_arrow);
        acceptArrow.setVisibility(View.VISIBLE);
        detailLayout = (LinearLayout) itemView.findViewById(R.id.ll_detail);
        detailLayout.setOnClickListener(this);

        planLayout = (LinearLayout) rootView.findViewById(R.id.ll_plan);
        planLayout.setOnClickListener(this);

        timeTipText = (TextView) rootView.findViewById(R.id.tv_time_tip);

        super.initViews();
    }

    @Override
    public void loadData() {
        // The loading state stays up until ServiceOrderGetEvent arrives. On success it switches to
        // content; on error the page closes.
        pageStateLayout.showLoadingState();

        ((ServiceOrderPresenter) presenter).loadOrderInfo(orderId);
    }

    /**
     * Can be called many times: on load, on each timer finish and after each op. For that reason
     * the first button's background, its text color and the time tip are reset before the switch,
     * since the status 4/5 branch changes them. The code dereferences orgObj and familyObj without
     * checks, and acceptUserObj when servType is 2009101L, so those must be present.
     */
    public void bindOrder() {
        if (order == null) {
            return;
        }

        hideKeyboard();

        // firstName is filled here before it is shown in surnameText.
        order.initFirstName();

        int defaultRes = ServiceUtils.getPackIconRes(order.servType);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), packImage, Uri.parse(order.getServImgUrl()), true, defaultRes, defaultRes);
        serviceNameText.setText(order.servName);
        orderNoText.setText(String.valueOf(order.orderId));
        buyTimeText.setText(order.getCreateTime());
        serviceTimeText.setText(order.days + "天");
        priceText.setText(getString(R.string.price_symbol, order.price));

        surnameText.setText(order.firstName);
        clientNameText.setText(order.sickName);
        ageText.setText(ServiceUtils.getAgeText(order.familyObj));
        int genderRes = ServiceUtils.getGenderIconRes(order.familyObj);
        if (genderRes != 0) {
            sexImage.setImageResource(genderRes);
        }
        descText.setText(order.despIllness);
        descText.setVisibility(TextUtils.isEmpty(order.despIllness) ? View.GONE : View.VISIBLE);

        serverNameText.setText(ServiceUtils.getServiceTypeNameRes(order.servType));
        String acceptName = order.acceptName;
        // The accept section starts from acceptName, the team image and the org name. For 2009101L
        // only the image changes, to the accepting user's photo. For 2009103L and 2009104L the
        // name, image, description and fallback avatar all switch to the org's values.
        String acceptUrl = order.getTeamImg();
        acceptDescText.setText(order.orgObj.orgNames);
        int defaultAvatar = AvatarRes.getAvatarByType(order.familyObj.gender, 1003105L);
        if (order.servType == 2009101L) { //个人服务
            acceptUrl = order.acceptUserObj.getPhotoUrl();
        } else if (order.servType == 2009103L || order.servType == 2009104L) { //机构服务
            acceptUrl = order.orgObj.getPhotoUrl();
            acceptDescText.setText(order.orgObj.tel);
            defaultAvatar = R.drawable.ic_org_logo;
            acceptName = order.orgObj.orgNames;
        }
        acceptNameText.setText(acceptName);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), serverImage, Uri.parse(acceptUrl), true, defaultAvatar, defaultAvatar);

        menu1Text.setBackgroundResource(R.drawable.bg_blue_white_stroke);
        menu1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        timeTipText.setVisibility(View.GONE);
        switch (order.status) {
            case 1:
                menu1Text.setVisibility(View.VISIBLE);
                menu3Text.setVisibility(View.GONE);

                // An order that has not ended starts the payment countdown. If the deadline has
                // already passed, startCountDown sets isEnd to 1 and rebinds. That second pass
                // takes the buy-again branch, so the calls do not recurse.
                if (order.isEnd != 0L) {
                    tipText.setText("");
                    menu1Text.setText(R.string.buy_again);
                    menu2Text.setVisibility(View.GONE);
                } else {
                    menu1Text.setText(R.string.cancel);
                    menu2Text.setVisibility(View.VISIBLE);
                    menu2Text.setText(R.string.to_pay);

                    startCountDown(getString(R.string.to_pay), order.payDeadline);
                }
                break;
            case 2: { //待审核
                timeTipText.setVisibility(View.VISIBLE);
                // The tip shows the full window between payment and accept deadline, not the time
                // left. For example, payTime 10:00:00 and acceptDeadline 12:00:00 pass 7,200,000
                // ms to formatDuration.
                long deadline = DateUtil.stringToMillis(order.acceptDeadline, "yyyy-MM-dd HH:mm:ss");
                long paytime = DateUtil.stringToMillis(order.payTime, "yyyy-MM-dd HH:mm:ss");
                // This local tipText hides the field of the same name, so the rest of this case
                // writes the tip through this.tipText.
                String tipText = getString(R.string.service_order_tip, DateUtil.formatDuration(deadline - paytime));
                timeTipText.setText(tipText);

                menu3Text.setVisibility(View.GONE);
                if (order.isEnd != 0L) {
                    menu2Text.setVisibility(View.GONE);
                    menu1Text.setVisibility(View.VISIBLE);
                    menu1Text.setText(R.string.buy_again);
                    this.tipText.setText("");
                } else {
                    menu1Text.setVisibility(View.VISIBLE);
                    menu1Text.setText(R.string.cancel);
                    menu2Text.setVisibility(View.GONE);
                    this.tipText.setText("医生正在处理您的订单，请耐心等待");
                }
                break;
            }
            case 3: //服务中
                menu1Text.setVisibility(View.VISIBLE);
                tipText.setText("医生正在为您服务中");
                menu3Text.setVisibility(View.GONE);
                // Only isEnd equal to 1 counts as ended here. The other cases treat any non-zero
                // value as ended.
                if (order.isEnd == 1L) {
                    menu1Text.setText(R.string.buy_again);
                    menu2Text.setVisibility(View.GONE);
                } else {
                    menu1Text.setText(R.string.contact_doc);
                    menu2Text.setText(R.string.service_plan);
                    menu2Text.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
            case 5:
                menu3Text.setVisibility(View.GONE);
                menu2Text.setVisibility(View.GONE);

                // An evaId of 0 means no evaluation is recorded yet. A go-evaluate button is then
                // offered, styled differently from the other states. Once an evaluation exists,
                // the row shows no action at all.
                if (order.evaId == 0) {
                    tipText.setText("去评价一下这个服务包吧！");
                    menu1Text.setVisibility(View.VISIBLE);
                    menu1Text.setText(R.string.go_eva);
                    menu1Text.setBackgroundResource(R.drawable.bg_general_frame_gray_selector);
                    menu1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                } else {
                    tipText.setText("");
                    menu1Text.setVisibility(View.GONE);
                }
                break;
        }

        // ServiceUtils decides from status, isEnd and evaId whether the button row is shown at
        // all.
        statusLayout.setVisibility(ServiceUtils.isOrderCountZero(order.status, order.isEnd, order.evaId) ? View.VISIBLE : View.GONE);

        updateTipLayout();
    }

    /**
     * Shows the tip only when its text is non-empty, and gives the status row a 10dp top margin
     * only in that case. It must run after tipText has been set for the current state.
     */
    public void updateTipLayout() {
        boolean showTip = !TextUtils.isEmpty(tipText.getText().toString());
        tipText.setVisibility(showTip ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams) statusLayout.getLayoutParams()).topMargin = showTip ? DensityUtil.dp2px(getContext(), 10.0F) : 0;
    }

    /**
     * Example: a deadline 90 seconds ahead gives countdownMillis 90000. The tip is updated at once
     * and then about once per second. onFinish sets isEnd to 1 and rebinds, which switches the
     * screen to the ended layout. A deadline at or before now skips the timer and ends the order
     * immediately.
     */
    private void startCountDown(String status, String endTime) {
        countdownMillis = DateUtil.stringToMillis(endTime, "yyyy-MM-dd HH:mm:ss") - new Date().getTime();
        remainMillis = countdownMillis;
        if (countdownMillis > 0) {
            updateCountDownTip(remainMillis);

            countDownTimer = new CountDownTimer(countdownMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    remainMillis = millisUntilFinished;
                    updateCountDownTip(remainMillis);
                }

                @Override
                public void onFinish() {
                    remainMillis = 0;
                    order.isEnd = 1L; //过期结束
                    bindOrder();
                }
            };

            countDownTimer.start();
        } else {
            order.isEnd = 1L; //过期结束
            bindOrder();
        }
    }

    /**
     * Only status 1 (pay within) and status 2 (confirm within) get a countdown text. For any other
     * status the tip is left as it was.
     */
    public void updateCountDownTip(long timeLeft) {
        if (order.status == 1) {
            tipText.setText("请在" + DateUtil.formatCountDown(timeLeft) + "内付款");
        } else if (order.status == 2) {
            tipText.setText("请在" + DateUtil.formatCountDown(timeLeft) + "内确认订单");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish, which would otherwise keep calling
        // bindOrder after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (order == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // For detailLayout the target depends on servType: the doctor page for 2009101L, the team
        // page with deptId for 2009102L, and the org home for 2009103L. Other types do nothing.
        if (v == detailLayout) {
            if (order.servType == 2009101L) {
                ActivityLauncher.openDoctorDetailDefault(getContext(), order.acceptId);
            } else if (order.servType == 2009102L) {
                bundle.putLong("deptId", order.acceptId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamDetailFragment.class.getName(), bundle);
            } else if (order.servType == 2009103L) {
                ActivityLauncher.openOrgHomeById(getContext(), order.acceptId);
            }
        } else if (v == planLayout) {
            SpecialService service = new SpecialService();
            service.servId = order.servId;
            bundle.putParcelable("service", service);
            ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
        } else if (patientLayout == v) {
            bundle.putParcelable("familyInfo", order.familyObj);
            ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDocumentFragment.class.getName(), bundle);
        } else {
            // Any other view is treated as an action button and cast to TextView, and its action
            // is found by matching its current label against string resources. The labels set in
            // bindOrder therefore decide what each button does, and two actions sharing the same
            // text would collide.
            String action = ((TextView) v).getText().toString();
            if (action.equals(getString(R.string.cancel))) {
                showCancelDialog();
            } else if (action.equals(getString(R.string.go_eva))) {
                bundle.putLong("servId", order.servId);
                bundle.putLong("orderId", order.orderId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceEvaFragment.class.getName(), bundle);
            } else if (action.equals(getString(R.string.to_pay))) {
                ServiceUtils.startServicePayment(order.servId, order.orgObj.orgId, order.price, order.orderId, order.acceptName, order.servName,
                        order.payDeadline, order.servType, getContext());
            } else if (action.equals(getString(R.string.affirm))) {
                showLoading();
                ((ServiceOrderPresenter) presenter).auditOrder(order.orderId, 1L);
            } else if (action.equals(getString(R.string.contact_patient))) {
                UserInfo userInfo = order.clientUserObj;
                if (userInfo != null) {
                    ActivityLauncher.openChat(getContext(), userInfo.userId);
                }
            } else if (action.equals(getString(R.string.contact_doc))) {
                UserInfo userInfo = order.acceptUserObj;
                if (userInfo != null) {
                    ChatActivity.startWithSysType(getContext(), String.valueOf(userInfo.userId), TIMConversationType.C2C, 1003105L);
                }
            } else if (action.equals(getString(R.string.service_plan))) {
                bundle.putParcelable("order", order);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderPlanFragment.class.getName(), bundle);
            } else if (action.equals(getString(R.string.buy_again))) {
                // Opens the org home on tab 2 and then leaves this page through onNavigationClick.
                ActivityLauncher.openOrgHomeAtTab(getContext(), order.orgObj.orgId, 2);
                onNavigationClick();
            } else if (action.equals(getString(R.string.complete_order))) {
                showLoading();
                ((ServiceOrderPresenter) presenter).auditOrder(order.orderId, 2L);
            }
        }
    }

    /**
     * The right button closes the dialog and shows loading before sending auditOrder with -1L. The
     * loading is cleared by the op event handler.
     */
    public void showCancelDialog() {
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
                showLoading();
                ((ServiceOrderPresenter) presenter).auditOrder(order.orderId, -1L);
            }
        });
    }

    @Subscribe
    public void onEvent(ServiceOrderGetEvent event) {
        if (event.presenter != presenter) {
            return;
        }

        switch (event.eventType) {
            case 1000:
                // On success the content is shown and the whole screen is drawn from the received
                // order. On error a message is shown and the page is closed.
                pageStateLayout.showContentState();
                order = event.servOrderObj;
                bindOrder();

                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiceOrderOpEvent event) {
        // Types 1 and 2 are applied from any presenter, as long as the orderId matches the loaded
        // order. Type 1 moves the order to status 2 and stops the payment timer. Type 2 stores the
        // evaluation id. Both rebind and return before the presenter check.
        if (event.eventType == 1) {
            if (order != null && event.orderId == order.orderId) {
                order.status = 2;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                bindOrder();
                return;
            }
        } else if (event.eventType == 2) {
            if (order != null && event.orderId == order.orderId) {
                order.evaId = event.evaId;
                bindOrder();
                return;
            }
        }

        if (event.presenter != presenter) {
            return;
        }
        // Loading is hidden only for this presenter's own events, matching the showLoading calls
        // made before its requests.
        hideLoading();

        switch (event.eventType) {
            case 1000:
                ServiceOrderOpRequest opRequest = event.request;
                if (opRequest != null) {
                    // The timer is stopped before applyOrderOp changes the order, so a later
                    // onFinish cannot mark the updated order as ended.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    ServiceUtils.applyOrderOp(order, opRequest);
                    bindOrder();
                }
                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_order_detail;
    }
}
