/*
 * Shows the wallet balance from the application's cached Fund and links to recharge records,
 * consumption records and a recharge page. loadData and each WalletEvent re-read the cached fund.
 * onResume asks the presenter to load the account on every resume. The two record rows open the
 * same list page and differ only in the tradeType they pass.
 */
package com.valdeza.ehealth.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment2.RechargeFragment;
import com.valdeza.ehealth.ui.fragment2.RecordListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

public class WalletFragment extends BaseFragment implements View.OnClickListener {

    TextView moneyText;
    RelativeLayout rechargeLayout;
    RelativeLayout consumptionLayout;
    TextView rechargeText;

    @Override
    public BasePresenter createPresenter() {
        return createOrderPresenter();
    }

    public OrderPresenter2 createOrderPresenter() {
        return new OrderPresenter2();
    }

    @Override
    public String getTitle() {
        return getString(R.string.wallet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void initViews() {
        moneyText = (TextView) rootView.findViewById(R.id.tv_wallet_money);
        rechargeLayout = (RelativeLayout) rootView.findViewById(R.id.re_recharge);
        consumptionLayout = (RelativeLayout) rootView.findViewById(R.id.re_consumption);
        rechargeText = (TextView) rootView.findViewById(R.id.tv_recharge);
        rechargeLayout.setOnClickListener(this);
        consumptionLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        refreshMoney();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((OrderPresenter2) presenter).loadAccount();
    }

    public void refreshMoney() {
        // With no cached fund the previous text is left in place. Otherwise money is put into the
        // price_symbol format string.
        Fund fund = ISATApplication.getFund();
        if (fund != null) {
            moneyText.setText(getString(R.string.price_symbol, String.valueOf(fund.money)));
        }
    }


    /****************************     event callback      ************************************/
    @Subscribe
    public void onEvent(WalletEvent event) {
        refreshMoney();
    }


    /***************************     onClick callback      ************************************/
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.re_recharge:
                // tradeType 8102000 lists recharge records and 8102001 lists consumption records
                // on the same RecordListFragment.
                bundle.putInt("tradeType", 8102000);
                ActivityLauncher.startCommonPageWithBundle(getContext(), RecordListFragment.class.getName(), bundle);
                break;
            case R.id.re_consumption:
                bundle.putInt("tradeType", 8102001);
                ActivityLauncher.startCommonPageWithBundle(getContext(), RecordListFragment.class.getName(), bundle);
                break;
            case R.id.tv_recharge:
                ActivityLauncher.startCommonPage(getContext(), RechargeFragment.class.getName());
                break;
        }
    }
}
