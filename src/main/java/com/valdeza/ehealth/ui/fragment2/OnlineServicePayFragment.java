/*
 * Lets the user pay for an online service by showing the price, wallet balance, coupon, patient
 * and disease, letting them pick Alipay, WeChat or wallet, and submitting the payment. onCreate
 * reads ids and price from the arguments, and loadData starts the account, coupon and family
 * loads, whose results come back through the EventBus onEvent overloads. When servId is 0 the
 * confirm button first submits an order through payPresenter; the OrderSubmitEvent success stores
 * the new servId and calls requestPay, otherwise requestPay runs directly. A PayEvent 1000 carries
 * channel data that goes to the Alipay or WeChat SDK, or counts as success for wallet or zero
 * amounts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CouponListEvent;
import com.valdeza.ehealth.event.DiseaseChoseEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.coupon.CouponUseFragment;
import com.valdeza.ehealth.ui.family.FamilyAddFragment;
import com.valdeza.ehealth.ui.home.DiseaseChoseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.widget.dialog.FamilySelectDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.MoneyUtils;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.util.ToastUtil;
import com.valdeza.pay.AliPay;
import com.valdeza.pay.PayListener;
import com.valdeza.pay.WeChatPay;
import com.valdeza.pay.WxPayReq;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description 选择在线服务付款方式
 */

public class OnlineServicePayFragment extends BaseFragment implements View.OnClickListener, PayListener {

    //姓名
    RelativeLayout nameLayout;
    TextView nameText;

    //疾病
    RelativeLayout sickLayout;
    TextView sickText;

    //应付金额
    TextView priceView;
    TextView confirmText;

    //余额
    RelativeLayout walletLayout;
    RelativeLayout alipayLayout;
    RelativeLayout wxpayLayout;
    ImageView walletPayIcon;
    ImageView alipayIcon;
    ImageView wxpayIcon;
    TextView walletText;
    TextView walletMoneyText;

    //优惠券
    RelativeLayout couponLayout;
    TextView couponText;

    FamilyPresenter familyPresenter;
    OrderPresenter2 payPresenter;

    ArrayList<Coupon> useList;
    ArrayList<Coupon> unuseList;

    /**
     * familyLoaded turns true on the first successful FamilyListEvent; waitingFamily records that
     * the name row was tapped before the list arrived, so the dialog opens once it does.
     */
    boolean familyLoaded = false;
    boolean waitingFamily = false;
    long snapId;
    long orgId;
    /**
     * A servId of 0 means an order must be submitted first and patient and disease are required;
     * the OrderSubmitEvent success replaces it with the new id.
     */
    long servId;
    long drId;
    /**
     * Raw price argument, sent unchanged as money in requestPay and passed to filterCoupons.
     */
    String priceText;
    /**
     * price is the full amount; payPrice is price minus the chosen coupon, floored at 0.
     */
    float price;
    float payPrice;
    // 8101101 支付宝, 8101102 微信, 8101103 余额
    int payType = 8101101;
    Coupon coupon;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_online_service_pay;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        familyPresenter = new FamilyPresenter();
        // payPresenter is a second OrderPresenter2 separate from the base presenter; order-submit
        // events are matched against payPresenter while coupon events are matched against
        // presenter, so the two must not be swapped.
        payPresenter = new OrderPresenter2();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            snapId = bundle.getLong("snapId");
            servId = bundle.getLong("servId");
            priceText = bundle.getString("price");
            drId = bundle.getLong("drId");
            // When priceText is null or not a number the exception is swallowed and both amounts
            // keep their default 0.
            try {
                price = Float.valueOf(priceText);
                payPrice = price;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.pay);
    }

    @Override
    public BasePresenter createPresenter() {
        return createOrderPresenter();
    }

    public OrderPresenter2 createOrderPresenter() {
        return new OrderPresenter2();
    }

    @Override
    public void initViews() {
        priceView = (TextView) rootView.findViewById(R.id.tv_price);

        nameLayout = (RelativeLayout) rootView.findViewById(R.id.re_name);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        nameLayout.setOnClickListener(this);

        sickLayout = (RelativeLayout) rootView.findViewById(R.id.re_sick);
        sickText = (TextView) rootView.findViewById(R.id.tv_sick);
        sickLayout.setOnClickListener(this);

        confirmText = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);

        walletText = (TextView) rootView.findViewById(R.id.tv_wallet);
        walletMoneyText = (TextView) rootView.findViewById(R.id.tv_wallet_money);
        alipayIcon = (ImageView) rootView.findViewById(R.id.iv_alipay);
        wxpayIcon = (ImageView) rootView.findViewById(R.id.iv_wxpay);
        walletPayIcon = (ImageView) rootView.findViewById(R.id.iv_wallet_pay);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.re_wallet);
        alipayLayout = (RelativeLayout) rootView.findViewById(R.id.re_alipay);
        wxpayLayout = (RelativeLayout) rootView.findViewById(R.id.re_wxpay);
        walletLayout.setOnClickListener(payTypeClickListener);
        alipayLayout.setOnClickListener(payTypeClickListener);
        wxpayLayout.setOnClickListener(payTypeClickListener);

        couponLayout = (RelativeLayout) rootView.findViewById(R.id.re_coupon);
        couponLayout.setOnClickListener(couponClickListener);
        couponText = (TextView) rootView.findViewById(R.id.tv_coupon);

        // Shows the checkmark for the default payType before any balance is known.
        updatePayTypeIcons();

        super.initViews();
    }

    View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id outside the three rows leaves payType unchanged, but the icons are still
            // refreshed.
            switch (v.getId()) {
                case R.id.re_wallet:
                    payType = 8101103;
                    break;
                case R.id.re_alipay:
                    payType = 8101101;
                    break;
                case R.id.re_wxpay:
                    payType = 8101102;
                    break;
            }
            updatePayTypeIcons();
        }
    };

    /**
     * Shows exactly one checkmark for the three known codes; any other payType hides all three.
     */
    public void updatePayTypeIcons() {
        alipayIcon.setVisibility(payType == 8101101 ? View.VISIBLE : View.GONE);
        wxpayIcon.setVisibility(payType == 8101102 ? View.VISIBLE : View.GONE);
        walletPayIcon.setVisibility(payType == 8101103 ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Both lists stay null until CouponListEvent 1000 arrives; request code 1000 is the
            // one onActivityResult checks for the chosen coupon.
            bundle.putParcelableArrayList("useList", useList);
            bundle.putParcelableArrayList("unuseList", unuseList);
            Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(), CouponUseFragment.class.getName(), bundle);
            startActivityForResult(intent, 1000);
        }
    };

    @Override
    public void loadData() {
        // Builds a FamilyInfo for the logged-in user so the patient row defaults to them,
        // preferring idCardAuth over idCard when it is non-empty.
        UserInfo userInfo = ISATApplication.getUserInfo();
        FamilyInfo familyInfo = new FamilyInfo();
        familyInfo.name = userInfo.getDocName();
        familyInfo.birth = userInfo.birth;
        if (!TextUtils.isEmpty(userInfo.idCardAuth)) {
            familyInfo.idCard = userInfo.idCardAuth;
        } else {
            familyInfo.idCard = userInfo.idCard;
        }
        familyInfo.gender = userInfo.gender;
        nameText.setText(ServiceUtils.describeFamilyMember(familyInfo));
        // Uses the cached fund now; a later WalletEvent refreshes the wallet row again.
        updateWalletState(ISATApplication.getFund());
        priceView.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(price)));
        ((OrderPresenter2) presenter).loadAccount();
        ((OrderPresenter2) presenter).loadCoupons();
        // All three results arrive asynchronously through the onEvent handlers below.
        familyPresenter.loadFamilyList();
    }

    /**
     * Starts disabled with a zero balance shown and enables the wallet row only when the fund
     * covers the coupon-adjusted price, both rounded to two decimals. For example, with price 50
     * and coupon 20 the amount is 30: a balance of 25 keeps the row disabled, while 40 enables it.
     */
    private void updateWalletState(Fund fund) {
        walletLayout.setEnabled(false);
        walletText.setText(R.string.money_not_enough);
        walletMoneyText.setText(getString(R.string.price_symbol, "0.00"));
        walletLayout.setEnabled(false);
        if (fund != null) {
            walletMoneyText.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(fund.money)));
            // Recomputed from price and coupon rather than read from payPrice.
            float tempPayPrice = price;
            if (coupon != null) {
                tempPayPrice = tempPayPrice - (float) coupon.money;
            }
            if (tempPayPrice < 0) {
                tempPayPrice = 0;
            }
            if (MoneyUtils.roundToTwoDecimals(fund.money) >= MoneyUtils.roundToTwoDecimals(tempPayPrice)) {
                walletLayout.setEnabled(true);
                walletText.setText(R.string.wallet_balance);
                walletLayout.setEnabled(true);
                // performClick goes through payTypeClickListener, so payType becomes wallet on
                // every refresh where the balance suffices, replacing any channel picked earlier.
                walletLayout.performClick();
            }
        }
    }

    /**
     * Does nothing when no coupon came back. For example, with price 80 and coupon money 100,
     * payPrice becomes -20 and is clamped to 0.
     */
    private void applyCoupon() {
        if (coupon != null) {
            couponText.setText("-" + getString(R.string.price_symbol, String.valueOf(coupon.money)));
            if (coupon != null) {
                payPrice = price - (float) coupon.money;
            }
            if (payPrice < 0) {
                payPrice = 0;
            }
            priceView.setText(getString(R.string.price_symbol, MoneyUtils.formatMoney(payPrice)));

            //更新余额支付的状态
            updateWalletState(ISATApplication.getFund());
        }
    }

    @Override
    public void onClick(View v) {
        // With an existing service the patient and disease are fixed, so those rows ignore taps.
        long typeServId = servId;
        switch (v.getId()) {
            case R.id.re_name:
                if (typeServId != 0) {
                    break;
                }
                // If the family list is not loaded yet, it requests it again and defers the dialog
                // to the FamilyListEvent handler.
                if (!familyLoaded) {
                    familyPresenter.loadFamilyList();
                    waitingFamily = true;
                } else {
                    showNameDialog();
                }
                break;
            case R.id.re_sick:
                if (typeServId != 0) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("chose", true);
                // Allows one disease; the selection returns as a DiseaseChoseEvent, which reads
                // only the first entry.
                bundle.putInt("maxSick", 1);
                ActivityLauncher.startCommonPageWithBundle(getContext(), DiseaseChoseFragment.class.getName(), bundle);
                break;
            case R.id.tv_confirm:
                submitPay();
                break;
        }
    }

    private void showNameDialog() {
        // Lists the family cached by FamilyPresenter; a null selection opens the add-member page
        // instead of changing the name.
        FamilySelectDialog dialog = new FamilySelectDialog(getContext(), FamilyPresenter.getFamilyCache(), 0L,
                new FamilySelectDialog.OnFamilySelectListener() {
                    @Override
                    public void onFamilySelected(FamilyInfo info) {
                        if (info == null) {
                            ActivityLauncher.startCommonPage(getContext(), FamilyAddFragment.class.getName());
                        } else {
                            nameText.setText(ServiceUtils.describeFamilyMember(info));
                        }
                    }
                });
        dialog.showAtBottom();
    }

    /**
     * Runs three steps in order: it validates patient and disease (new orders only), checks the
     * channel, then either submits an order or requests payment directly.
     */
    public void submitPay() {
        long typeServId = servId;
        String name = null;
        String sick = null;
        if (typeServId == 0) {
            name = nameText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(getContext(), "请选择就诊人");
                return;
            }
            sick = sickText.getText().toString();
            if (TextUtils.isEmpty(sick)) {
                ToastUtil.show(getContext(), "请选择疾病");
                return;
            }
        }
        // WeChat requires the app to be installed and support payment before any request is made;
        // Alipay and wallet need no check, and any other code is rejected.
        if (payType == 8101102) {
            WeChatPay weChatPay = new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID");
            if (!weChatPay.isInstall()) {
                ToastUtil.show(getContext(), R.string.wechat_not_install);
                return;
            } else if (!weChatPay.isPaySupported()) {
                ToastUtil.show(getContext(), R.string.wechat_version_not_support);
                return;
            }
        } else if (payType != 8101101 && payType != 8101103) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.please_chose_pay_type);
            return;
        }

        if (typeServId == 0) {
            showLoading();
            // Sends the displayed name and disease text; success continues in the OrderSubmitEvent
            // handler, which keeps the loading indicator up.
            payPresenter.submitOrder(snapId, 2000104L, orgId, name, sick, null, null, null, new ArrayList(), true, true);
        } else {
            showLoading();
            requestPay();
        }
    }

    @Subscribe
    public void onEvent(PayEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 0:
                paySuccess();
                break;
            case -2:
            case -1:
                payFail();
                break;
            case 1000:
                String data = event.data;
                // A zero payable amount is checked first, so a coupon covering the whole price
                // skips the SDK even if Alipay is selected; wallet payments need no further step
                // either.
                if (payPrice == 0) {
                    paySuccess();
                } else if (payType == 8101101) {
                    payByAlipay(data);
                } else if (payType == 8101102) {
                    payByWechat(data);
                } else if (payType == 8101103) {
                    paySuccess();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Sends money as the original price string, moneyRmb as the amount after the coupon, and
     * moneyCoup as their difference. For example, price 50 and payPrice 30 give a moneyCoup
     * formatted from 20. The result comes back as a PayEvent.
     */
    public void requestPay() {
        PayRequest body = new PayRequest();
        body.drId = this.drId;
        body.orgId = this.orgId;
        body.busiId = this.servId;
        body.busiType = 2000104L;
        body.desp = getString(R.string.online_service);
        body.money = priceText;
        body.tradeMode = payType;
        if (coupon != null) {
            body.coupIds = String.valueOf(coupon.coupId);
        }
        body.moneyRmb = MoneyUtils.formatMoney(payPrice);
        body.moneyCoup = MoneyUtils.formatMoney(price - payPrice);
        ((OrderPresenter2) presenter).loadConsume(body);
    }

    @Subscribe
    public void onEvent(WalletEvent event) {
        updateWalletState(ISATApplication.getFund());
    }

    private void payByAlipay(String data) {
        if (TextUtils.isEmpty(data)) {
            ToastUtil.show(getContext(), R.string.pay_data_fail);
        } else {
            new AliPay(this, data, getActivity()).pay();
        }
    }

    private void payByWechat(String data) {
        if (TextUtils.isEmpty(data)) {
            ToastUtil.show(getContext(), R.string.pay_data_fail);
        } else {
            Type type = new TypeToken<WxPayReq>() {
            }.getType();
            // The server data is parsed as JSON into the request the WeChat SDK expects.
            WxPayReq wxPayReq = new Gson().fromJson(data, type);
            new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID").pay(wxPayReq);
        }
    }

    @Override
    public void paySuccess() {
        Bundle bundle = new Bundle();
        // Posts the order-list refresh before opening PaySuccessFragment with servId, then closes
        // this activity.
        postOrderListRefresh();
        ToastUtil.show(ISATApplication.getInstance(), R.string.pay_success);
        bundle.putLong("servId", servId);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PaySuccessFragment.class.getName(), bundle);
        finishActivity();
    }

    /**
     * Posts an OrderListEvent of type 2 carrying servId on the default EventBus.
     */
    public void postOrderListRefresh() {
        OrderListEvent event = new OrderListEvent();
        event.eventType = 2;
        event.servId = servId;
        EventBus.getDefault().post(event);
    }

    @Override
    public void payFail() {
        ToastUtil.show(ISATApplication.getInstance(), R.string.pay_fail);
    }

    @Override
    public void onNavigationClick() {
        // The navigation button asks for confirmation before leaving the payment.
        showGiveUpDialog();
    }

    public void finishActivity() {
        // getActivity returns null once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    private void showGiveUpDialog() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.give_up_tip).setPositiveButton(R.string.give_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        }).setNegativeButton(R.string.let_me_think, null).create().show();
    }

    @Subscribe
    public void onEvent(OrderSubmitEvent event) {
        // Ignores submit events from other presenters. On success the new servId is stored, so
        // requestPay sends it as busiId.
        if (event.presenter != payPresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                servId = event.servId;
                requestPay();
                break;
            case 1001:
                hideLoading();
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CouponListEvent event) {
        // Keeps only results from this fragment's presenter. filterCoupons picks the usable
        // coupons, and the rest of the list becomes unuseList; a null list leaves unuseList
        // unchanged.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ArrayList<Coupon> coupons = event.dataList;
                useList = ((OrderPresenter2) presenter).filterCoupons(coupons, 8106108, priceText, orgId);
                if (coupons != null) {
                    coupons.removeAll(useList);
                    unuseList = coupons;
                }
                // The coupon label turns red when at least one coupon is usable, and gray
                // otherwise.
                boolean hasUse = (useList.size() > 0);
                couponText.setText(hasUse ? R.string.has_coupon_use : R.string.no_coupon);
                couponText.setTextColor(ContextCompat.getColor(getContext(), hasUse ? R.color.red : R.color.gray_text));
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the coupon picker's OK result with data; a missing extra leaves coupon
        // null, and applyCoupon then does nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            coupon = data.getParcelableExtra("coupon");
            applyCoupon();
        }
    }

    @Subscribe
    public void onEvent(FamilyListEvent event) {
        // Success marks the list loaded and opens the dialog if a tap was waiting; errors are
        // shown only when the user is waiting.
        if (event.presenter != familyPresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                familyLoaded = true;
                if (waitingFamily) {
                    waitingFamily = false;
                    showNameDialog();
                }
                break;
            case 1001:
                if (waitingFamily) {
                    showError(event);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(DiseaseChoseEvent event) {
        // This handler has no presenter filter; it uses only the first disease, and an empty or
        // null list leaves the text unchanged.
        ArrayList<Sick> sickList = event.diseaseList;
        if (sickList != null && sickList.size() > 0) {
            Sick sick = sickList.get(0);
            sickText.setText(sick.getName());
        }
    }
}
