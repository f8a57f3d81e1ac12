/*
 * Lets the user pick or type a recharge amount, choose one of two payment channels, and start a
 * payment. The amount options arrive as a RechargeListEvent after loadData asks the presenter for
 * them. Checking an option stores its id in checkedId and copies its label, minus 元, into the
 * amount field. Pressing pay requires a checked option and, for WeChat, an installed and supported
 * app, then asks the presenter to recharge. A PayEvent of type 1000 carries the order string
 * handed to the chosen SDK, while types 0, -1 and -2 route to paySuccess or payFail.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.RechargeListEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RechargePresenter;
import com.valdeza.ehealth.ui.widget.AutoLineRadioGroup;
import com.valdeza.ehealth.ui.widget.dialog.GiftSentDialog;
import com.valdeza.lib.util.ToastUtil;
import com.valdeza.pay.AliPay;
import com.valdeza.pay.PayListener;
import com.valdeza.pay.WeChatPay;
import com.valdeza.pay.WxPayReq;

import org.greenrobot.eventbus.Subscribe;

public class RechargeFragment extends BaseFragment implements View.OnClickListener, PayListener {
    EditText amountInput;
    RelativeLayout alipayLayout;
    ImageView alipayIcon;
    RelativeLayout wechatLayout;
    ImageView wechatIcon;
    AutoLineRadioGroup rechargeGroup;
    TextView payButton;
    /**
     * Stays -1 until the radio group reports a selection. While it is -1 the pay button refuses to
     * proceed, even if an amount was typed by hand.
     */
    int checkedId = -1;
    /**
     * Starts on the first value, so that channel is chosen without a tap. updateIcons is not
     * called here, so the check icons are only refreshed once a channel row is tapped.
     */
    int payType = 8101101; // 8101101 支付宝, 8101102 微信支付

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.recharge);
    }

    public RechargePresenter newPresenter() {
        return new RechargePresenter();
    }

    @Override
    public void initViews() {
        amountInput = rootView.findViewById(R.id.et_money);
        alipayLayout = rootView.findViewById(R.id.re_alipay);
        alipayIcon = rootView.findViewById(R.id.iv_alipay);
        wechatLayout = rootView.findViewById(R.id.re_wechat_pay);
        wechatIcon = rootView.findViewById(R.id.iv_wxpay);
        rechargeGroup = rootView.findViewById(R.id.rg_group);
        rechargeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener parameter shadows the field, so the outer-class reference is needed
                // to store it.
                RechargeFragment.this.checkedId = checkedId;
                RadioButton button = (RadioButton) rechargeGroup.findViewById(checkedId);
                // The amount field is only overwritten when the id resolves to a button. Example:
                // a button labelled 100元 puts 100 into the field.
                if (button != null) {
                    String text = button.getText().toString().replaceAll("元", "");
                    amountInput.setText(text);
                }

            }
        });
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        payButton = rootView.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        ((RechargePresenter) presenter).loadRechargeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_alipay:
                payType = 8101101;
                updateIcons();
                break;
            case R.id.re_wechat_pay:
                payType = 8101102;
                updateIcons();
                break;
            case R.id.tv_pay:
                if (checkedId == -1) {
                    ToastUtil.show(getContext(), R.string.please_chose_recharge_money);
                    return;
                }
                // Only WeChat is checked on the device before the request. If either check fails,
                // the method returns before recharge is called.
                if (payType == 8101102) {
                    WeChatPay wxPay = new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID");
                    if (!wxPay.isInstall()) {
                        ToastUtil.show(getContext(), R.string.wechat_not_install);
                        return;
                    }
                    if (!wxPay.isPaySupported()) {
                        ToastUtil.show(getContext(), R.string.wechat_version_not_support);
                        return;
                    }

                }

                ((RechargePresenter) presenter).recharge(payType, amountInput.getText().toString());
                break;
        }
    }

    public void updateIcons() {
        // Exactly one of the two icons is visible, matching payType.
        alipayIcon.setVisibility(payType == 8101101 ? View.VISIBLE : View.GONE);
        wechatIcon.setVisibility(payType == 8101102 ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(RechargeListEvent event) {
        switch (event.eventType) {
            case 1000:
                // The list is handed over even when null or empty. Only a non-empty list triggers
                // check(0); otherwise checkedId keeps its earlier value.
                rechargeGroup.setRechargeList(event.dataList);
                if (event.dataList != null && event.dataList.size() > 0) {
                    rechargeGroup.check(0);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(PayEvent event) {
        // Hides the loading indicator for every pay event, before its type is examined.
        hideLoading();
        switch (event.eventType) {
            // -2 and -1 share the failure path, and 0 is success.
            case -2:
            case -1:
                payFail();
                break;
            case 0:
                paySuccess();
                break;
            case 1000:
                String data = event.data;
                // A null or empty order string ends here with a toast, and no SDK is started.
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.show(getContext(), R.string.pay_data_fail);
                    break;
                }
                // Reads payType when the response arrives, not when pay was pressed. Tapping the
                // other channel in between therefore changes which SDK gets the data.
                if (payType == 8101101) {
                    aliPay(data);
                } else if (payType == 8101102) {
                    wechatPay(data);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void aliPay(String data) {
        // The fragment itself is passed as the PayListener, so the result comes back through
        // paySuccess or payFail.
        new AliPay(this, data, getActivity()).pay();
    }

    private void wechatPay(String data) {
        Gson gson = new Gson();
        // Parses the order string as JSON into the request object; malformed JSON makes Gson
        // throw.
        WxPayReq req = gson.fromJson(data, new TypeToken<WxPayReq>() {}.getType());
        WeChatPay pay = new WeChatPay(getContext(), "YOUR_WECHAT_APP_ID");
        pay.pay(req);
    }

    @Override
    public void paySuccess() {
        // Dismissing the success dialog calls onNavigationClick.
        GiftSentDialog dialog = new GiftSentDialog(getContext(), getString(R.string.recharge_success));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onNavigationClick();
            }
        });
    }

    @Override
    public void payFail() {
        // Uses the application instance as context rather than the fragment's own, which can be
        // null once detached.
        ToastUtil.show(ISATApplication.getInstance(), R.string.pay_fail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recharge;
    }
}
