/*
 * Shows a payment screen for one order, signing, service order or gift, then submits the payment
 * and reacts to the result. onCreate reads the PayRequest and the amounts from the arguments, and
 * loadData asks OrderPresenter2 for the account and the coupons. The presenter's answers come back
 * as EventBus events that update the wallet row and the coupon lists. The coupon screen's result
 * changes payMoney, submitPay sends the request, and the PayEvent reply either finishes at once or
 * hands off to Alipay or WeChat Pay. payMode, payType, request and the two amounts are shared
 * state read by nearly every method.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CouponListEvent;
import com.valdeza.ehealth.event.MindAddEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.ui.coupon.CouponUseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.service.PayResultFragment;
import com.valdeza.ehealth.ui.sign.SignSuccessFragment;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.GiftSentDialog;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.ehealth.util.MoneyUtils;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.valdeza.pay.AliPay;
import com.valdeza.pay.PayListener;
import com.valdeza.pay.WeChatPay;
import com.valdeza.pay.WxPayReq;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付界面
 */
public class PayFragment extends BaseFragment implements View.OnClickListener, PayListener{

    RelativeLayout walletLayout;
    RelativeLayout alipayLayout;
    RelativeLayout wxpayLayout;
    ImageView alipayIcon;
    ImageView wxpayIcon;
    ImageView walletPayIcon;
    TextView walletText;
    TextView walletMoneyText;
    TextView docNameText;
    TextView orderNameText;
    TextView orderNoText;
    TextView priceText;
    TextView confirmButton;

    TextView line1Text;
    TextView line2Text;
    RelativeLayout couponLayout;
    TextView couponText;
    LinearLayout orderPayInfoLayout;
    RelativeLayout giftInfoLayout;
    ImageView giftPicView;
    TextView giftNameText;
    TextView giftMoneyText;
    TextView giftDocText;

    // 2: doctor order, 4: gift, 8106104: signing, 8106105: service order
    int payType;
    /**
     * Parcelable request from the arguments; submitPay fills in the trade mode, the coupon id and
     * the amounts before it is sent.
     */
    PayRequest request;
    // 8101101: Alipay, 8101102: WeChat Pay, 8101103: wallet
    int payMode = 8101101;
    String orderName;
    String payDeadline;
    String docName;
    Coupon selectedCoupon;
    /**
     * orderMoney is the full amount parsed from request.money, and payMoney is that amount after
     * the selected coupon, clamped at zero.
     */
    float orderMoney;
    float payMoney;
    /**
     * usedCoupons holds the coupons that filterCoupons accepts for this order; unusedCoupons holds
     * the rest of the fetched list.
     */
    ArrayList<Coupon> usedCoupons;
    ArrayList<Coupon> unusedCoupons;

    @Override
    public BasePresenter createPresenter() {
        // The other methods cast presenter to OrderPresenter2, so this must keep returning one.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            request = bundle.getParcelable("request");
            payType = bundle.getInt("type");
            orderName = bundle.getString("orderName");
            docName = bundle.getString("docName");
            payDeadline = bundle.getString("payDeadline");
            // If money is not a number, the exception is swallowed and both amounts stay 0.
            String money = request.money;
            try {
                orderMoney = Float.valueOf(money);
                payMoney = orderMoney;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.pay);
    }

    /**
     * Each payment row sets payMode and then redraws, so the check icon follows the last row
     * tapped; performClick in updateWalletState comes through here too.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.re_alipay: {
                    payMode = 8101101;
                    break;
                }
                case R.id.re_wallet: {
                    payMode = 8101103;
                    break;
                }
                case R.id.re_wxpay: {
                    payMode = 8101102;
                    break;
                }
            }
            refreshPayView();
        }
    };

    public OrderPresenter2 newPresenter() {
        return new OrderPresenter2();
    }

    @Override
    public void initViews() {
        docNameText = (TextView) rootView.findViewById(R.id.tv_doc_name);
        orderNameText = (TextView) rootView.findViewById(R.id.tv_order_name);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_order_no);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        walletText = (TextView) rootView.findViewById(R.id.tv_wallet);
        walletMoneyText = (TextView) rootView.findViewById(R.id.tv_wallet_money);
        alipayIcon = (ImageView) rootView.findViewById(R.id.iv_alipay);
        wxpayIcon = (ImageView) rootView.findViewById(R.id.iv_wxpay);
        walletPayIcon = (ImageView) rootView.findViewById(R.id.iv_wallet_pay);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.re_wallet);
        alipayLayout = (RelativeLayout) rootView.findViewById(R.id.re_alipay);
        wxpayLayout = (RelativeLayout) rootView.findViewById(R.id.re_wxpay);
        orderPayInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_pay_info);
        giftInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gift_info);
        giftDocText = (TextView) rootView.findViewById(R.id.tv_gift_doc);
        giftNameText = (TextView) rootView.findViewById(R.id.tv_gift_name);
        giftMoneyText = (TextView) rootView.findViewById(R.id.tv_gift_money);
        giftPicView = (ImageView) rootView.findViewById(R.id.iv_gift_pic);
        walletLayout.setOnClickListener(modeClickListener);
        alipayLayout.setOnClickListener(modeClickListener);
        wxpayLayout.setOnClickListener(modeClickListener);
        line1Text = (TextView) rootView.findViewById(R.id.tv_line_1);
        line2Text = (TextView) rootView.findViewById(R.id.tv_line_2);
        couponLayout = (RelativeLayout) rootView.findViewById(R.id.re_coupon);
        couponLayout.setOnClickListener(couponClickListener);
        couponText = (TextView) rootView.findViewById(R.id.tv_coupon);
        // Draws the first state before super.initViews, using the default payMode, which is
        // Alipay.
        refreshPayView();
        super.initViews();
    }

    /**
     * Shows only the check icon that matches payMode, then picks the order block or the gift block
     * by payType. Type 2 keeps the layout's own line labels, and an unknown payType leaves both
     * blocks as the layout has them.
     */
    public void refreshPayView() {
        alipayIcon.setVisibility(payMode == 8101101 ? View.VISIBLE : View.GONE);
        wxpayIcon.setVisibility(payMode == 8101102 ? View.VISIBLE : View.GONE);
        walletPayIcon.setVisibility(payMode == 8101103 ? View.VISIBLE : View.GONE);
        switch (payType) {
            case 2: {
                orderPayInfoLayout.setVisibility(View.VISIBLE);
                giftInfoLayout.setVisibility(View.GONE);
                break;
            }
            case 8106104: {
                orderPayInfoLayout.setVisibility(View.VISIBLE);
                giftInfoLayout.setVisibility(View.GONE);
                line1Text.setText(R.string.doctor);
                line2Text.setText(R.string.packet);
                break;
            }
            case 8106105: {
                orderPayInfoLayout.setVisibility(View.VISIBLE);
                giftInfoLayout.setVisibility(View.GONE);
                line1Text.setText(ServiceUtils.getServiceTypeNameResSimple(request.servType));
                break;
            }
            case 4: {
                giftInfoLayout.setVisibility(View.VISIBLE);
                orderPayInfoLayout.setVisibility(View.GONE);
                // Runs again on every payment-mode tap, because that tap calls this method.
                showGiftInfo();
                break;
            }
        }
    }

    @Override
    public void loadData() {
        docNameText.setText(docName);
        orderNameText.setText(orderName);

        // The doctor and order names are shown even when there is no request; without one, nothing
        // else is loaded.
        if (request == null) {
            return;
        }
        updateWalletState(ISATApplication.getFund());
        orderNoText.setText(String.valueOf(request.busiId));
        priceText.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(orderMoney)));
        ((OrderPresenter2) presenter).loadAccount();
        // Gift payments never load coupons, so their coupon row keeps its layout text.
        if (payType != 4) {
            ((OrderPresenter2) presenter).loadCoupons();
        }
    }

    /**
     * Starts from a disabled "not enough" state, then enables the wallet only if the balance
     * covers the amount due after the coupon. Example: order 50 with a 20 coupon needs 30, so a
     * balance of 30.00 enables the row, while 29.99 keeps it disabled.
     */
    private void updateWalletState(Fund fund) {
        walletLayout.setEnabled(false);
        walletText.setText(R.string.money_not_enough);
        walletMoneyText.setText(getString(R.string.price_symbol, "0.00"));
        walletLayout.setEnabled(false);
        if (fund == null) return;
        walletMoneyText.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(fund.money)));
        float needToPay = orderMoney;

        if (selectedCoupon != null) {
            needToPay -= selectedCoupon.money;
        }
        // A coupon worth more than the order must not make the amount due negative.
        if (needToPay < 0) needToPay = 0;

        // Both sides go through roundToTwoDecimals so that float error doesn't decide an equal
        // match.
        if (MoneyUtils.roundToTwoDecimals(fund.money) >= MoneyUtils.roundToTwoDecimals(needToPay)) {
            walletLayout.setEnabled(true);
            walletText.setText(R.string.wallet_balance);
            walletLayout.setEnabled(true);
            // Auto-selects the wallet through modeClickListener, which sets payMode to wallet and
            // redraws the icons.
            walletLayout.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // With no deadline the payment goes straight through; otherwise it is blocked once the
        // deadline has been reached.
        if (!TextUtils.isEmpty(payDeadline)) {
            long inteval = DateUtil.parseDateTime(payDeadline, "yyyy-MM-dd HH:mm:ss") - new Date().getTime();
            if (inteval <= 0) {
                ToastUtil.showToast(getContext(), R.string.invalid_order);
            } else {
                submitPay();
            }
        } else {
            submitPay();
        }

    }

    /**
     * Checks that the chosen method is usable, then records the amounts on the request and hands
     * it to loadConsume; the answer arrives as a PayEvent. Example: order 50 with an 80 coupon
     * gives payMoney 0 and a coupon amount of 50, so the discount is capped at the order total.
     */
    public void submitPay() {
        if (request == null) return;
        request.tradeMode = payMode;

        // WeChat Pay needs the app installed and a version that supports payment, and the user
        // gets a toast if either is missing.
        if (payMode == 8101102) {
            WeChatPay weChatPay = new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID");
            if (!weChatPay.isInstall()) {
                ToastUtil.showToast(getContext(), R.string.wechat_not_install);
                return;
            }
            if (!weChatPay.isPaySupported()) {
                ToastUtil.showToast(getContext(), R.string.wechat_version_not_support);
                return;
            }
        } else {
            // Any mode other than the three known ones is refused with a toast.
            if (payMode != 8101101 && payMode != 8101103) {
                ToastUtil.showToast(ISATApplication.getInstance(), R.string.please_chose_pay_type);
                return;
            }
        }

        // hideLoading runs in onEvent(PayEvent) for every event type.
        showLoading();
        if (selectedCoupon != null) {
            // Only set when a coupon is chosen, so coupIds keeps whatever value the request
            // already had otherwise.
            request.coupIds = String.valueOf(selectedCoupon.coupId);
        }
        request.moneyRmb = MoneyUtils.formatMoney(payMoney);
        request.moneyCoup = MoneyUtils.formatMoney(orderMoney - payMoney);
        ((OrderPresenter2) presenter).loadConsume(request);
    }

    @Subscribe
    public void onEvent(PayEvent event) {
        // Every event type ends the loading state before being handled.
        hideLoading();
        switch (event.eventType) {
            case 1000: {
                String payData = event.data;
                // Nothing is left to charge, for example when a coupon covers the whole order, so
                // no external payment is started.
                if (payMoney == 0) {
                    paySuccess();
                } else {
                    if (request.tradeMode == 8101101L) {
                        startAliPay(payData);
                    } else if (request.tradeMode == 8101102L) {
                        startWeChatPay(payData);
                    } else if (request.tradeMode == 8101103L) {
                        // Wallet mode has no third-party step, so a successful consume reply
                        // counts as paid.
                        paySuccess();
                    }
                }
                break;
            }
            case 1001: {
                showError(event);
                break;
            }
            // Codes -1 and -2 both end in payFail, and 0 ends in paySuccess.
            case -1:
            case -2: {
                payFail();
                break;
            }
            case 0: {
                paySuccess();
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(WalletEvent event) {
        // Re-checks the wallet against the fund cached in ISATApplication whenever a WalletEvent
        // arrives.
        updateWalletState(ISATApplication.getFund());
    }

    private void startAliPay(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            ToastUtil.showToast(getContext(), R.string.pay_data_fail);
            return;
        }

        // This fragment is passed in as the PayListener, so the Alipay result comes back through
        // paySuccess or payFail.
        AliPay pay = new AliPay(this, paramString, getActivity());
        pay.pay();
    }


    private void startWeChatPay(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            ToastUtil.showToast(getContext(), R.string.pay_data_fail);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<WxPayReq>() {
        }.getType();
        // Gson throws on JSON that does not parse, and nothing here catches it.
        WxPayReq req = gson.fromJson(jsonString, type);
        WeChatPay weChatPay = new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID");
        weChatPay.pay(req);
    }

    @Override
    public void paySuccess() {

        Bundle bundle = new Bundle();
        switch (payType) {
            case 2: {
                notifyOrderListChanged();
                ToastUtil.showToast(ISATApplication.getInstance(), R.string.pay_success);
                if (request != null) {
                    bundle.putLong("servId", request.busiId);
                }
                ActivityLauncher.startCommonPageWithBundle(getContext(), PaySuccessFragment.class.getName(), bundle);
                finishActivity();
                break;
            }
            case 8106105: {
                notifyServiceOrderChanged();
                ToastUtil.showToast(ISATApplication.getInstance(), R.string.pay_success);
                if (request != null) {
                    bundle.putLong("servId", request.servId);
                    bundle.putLong("orderId", request.busiId);
                    bundle.putLong("orgId", request.orgId);
                    // With no request, no result page opens, but the activity still finishes.
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PayResultFragment.class.getName(), bundle);
                }
                finishActivity();
                break;
            }
            case 8106104: {
                // Unlike the other cases, signing shows no success toast.
                notifySignListChanged();//通知签约列表已更新
                bundle.putLong("orgId", request.orgId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignSuccessFragment.class.getName(), bundle);
                finishActivity();
                break;
            }
            case 4: {
                GiftSentDialog dialog = new GiftSentDialog(getContext(), null);
                dialog.show();
                // For gifts the activity closes only when the sent dialog is dismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishActivity();
                    }
                });
                MindAddEvent opEvent = new MindAddEvent(1);
                EventBus.getDefault().post(opEvent);
                break;
            }
        }
    }

    /**
     * The three notify methods post busiId under different field names: servId, signId and
     * orderId.
     */
    public void notifyOrderListChanged() {
        if (request == null) {
            return;
        }
        OrderListEvent event = new OrderListEvent();
        event.eventType = 2;
        event.servId = request.busiId;
        EventBus.getDefault().post(event);
    }

    public void notifySignListChanged() {
        if (request == null) {
            return;
        }
        SignListEvent event = new SignListEvent();
        event.eventType = 1;
        event.signId = request.busiId;
        EventBus.getDefault().post(event);
    }

    public void notifyServiceOrderChanged() {
        if (request == null) {
            return;
        }
        ServiceOrderOpEvent event = new ServiceOrderOpEvent();
        event.eventType = 1;
        event.orderId = request.busiId;
        EventBus.getDefault().post(event);
    }

    @Override
    public void payFail() {
        ToastUtil.showToast(ISATApplication.getInstance(), R.string.pay_fail);
    }

    /**
     * Back always goes through the give-up dialog, so for a payType the dialog doesn't handle,
     * back does nothing.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    public void finishActivity() {
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    private void showGiveUpDialog() {
        switch (payType) {
            case 2:
            case 8106104:
            case 8106105: {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.give_up_tip)
                        .setPositiveButton(R.string.give_up, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity();
                            }
                        })
                        .setNegativeButton(R.string.let_me_think, null)
                        .create()
                        .show();
                break;
            }
            case 4: {
                final CustomDialog dialog = new CustomDialog(getContext());
                dialog.show();
                dialog.setTexts(getString(R.string.gift_give_up_tip), null);
                dialog.setLeftButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                dialog.setRightButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            }
        }

    }

    /**
     * busiType picks one of five gift images and names; any other value leaves the layout
     * defaults. The amount is the raw request.money string, not reformatted.
     */
    private void showGiftInfo() {
        giftDocText.setText(request.desp);
        if (request.busiType == 4004101L) {
            giftPicView.setImageResource(R.drawable.ic_gift_one);
            giftNameText.setText(R.string.gift_one);
        } else if (request.busiType == 4004102L) {
            giftPicView.setImageResource(R.drawable.ic_gift_two);
            giftNameText.setText(R.string.gift_two);
        } else if (request.busiType == 4004103L) {
            giftPicView.setImageResource(R.drawable.ic_gift_three);
            giftNameText.setText(R.string.gift_three);
        } else if (request.busiType == 4004104L) {
            giftPicView.setImageResource(R.drawable.ic_gift_four);
            giftNameText.setText(R.string.gift_four);
        } else if (request.busiType == 4004105L) {
            giftPicView.setImageResource(R.drawable.ic_gift_five);
            giftNameText.setText(R.string.gift_five);
        }
        giftMoneyText.setText(String.format(Locale.CHINA, getString(R.string.gift_moeny), request.money));
    }

    View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Either list is null if coupons have not loaded yet, for example for gifts.
            bundle.putParcelableArrayList("useList", usedCoupons);
            bundle.putParcelableArrayList("unuseList", unusedCoupons);
            Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(), CouponUseFragment.class.getName(), bundle);
            // Request code 1000 is the one onActivityResult checks.
            startActivityForResult(intent, 1000);
        }
    };

    @Subscribe
    public void onEvent(CouponListEvent event) {
        // The bus is shared, so events sent by other presenters are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000: {
                ArrayList<Coupon> dataList = event.dataList;
                int couponType = payType;
                // doctor orders map their business type to a coupon type
                if (couponType == 2) {
                    // Doctor orders turn busiType into a coupon type; an unmatched busiType leaves
                    // couponType at 2, and other payTypes are used as they are.
                    if (request.busiType == 2000102L) {
                        couponType = 8106101;
                    } else if (request.busiType == 2000101L) {
                        couponType = 8106102;
                    } else if (request.busiType == 2000103L) {
                        couponType = 8106103;
                    }
                }
                usedCoupons = ((OrderPresenter2) presenter).filterCoupons(dataList, couponType, request.money, request.orgId);
                if (null != dataList) {
                    // This changes the event's own list, removing the usable coupons so that only
                    // the rejected ones remain in unusedCoupons.
                    dataList.removeAll(usedCoupons);
                    unusedCoupons = dataList;
                }

                boolean hasCoupon = usedCoupons.size() > 0 ? true : false;
                couponText.setText(hasCoupon ? R.string.has_coupon_use : R.string.no_coupon);
                couponText.setTextColor(ContextCompat.getColor(getContext(), hasCoupon ? R.color.red : R.color.gray_text));
                break;
            }
            case 1001: {
                showError(event);
                break;
            }
        }
    }

    /**
     * Does nothing when no coupon is chosen, so the earlier payMoney stays. Example: order 50 with
     * a 20 coupon gives 30; an 80 coupon gives 0.
     */
    private void updateCouponPrice() {

        if (null != selectedCoupon) {
            couponText.setText("-" + getString(R.string.price_symbol, String.valueOf(selectedCoupon.money)));
            if (null != selectedCoupon) {
                payMoney = orderMoney - selectedCoupon.money;
            }
            if (payMoney < 0) {
                payMoney = 0;
            }

            priceText.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(payMoney)));

            // Checks the wallet again, because the amount due has changed.
            updateWalletState(ISATApplication.getFund());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces the selected coupon.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedCoupon = data.getParcelableExtra("coupon");
                updateCouponPrice();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay;
    }
}
