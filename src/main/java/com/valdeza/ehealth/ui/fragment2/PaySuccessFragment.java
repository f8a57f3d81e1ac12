/*
 * Shows the payment success page with two buttons, and has no presenter. The home button opens the
 * main page. The order-detail button opens OrderDetailFragment with this page's own arguments,
 * such as the servId that PayFragment passes in.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ActivityLauncher;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {

    TextView orderDetailButton;
    TextView homeButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_success;
    }

    @Override
    public String getTitle() {
        return getString(R.string.pay_success);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initViews() {
        orderDetailButton = (TextView) rootView.findViewById(R.id.tv_order_detail);
        homeButton = (TextView) rootView.findViewById(R.id.tv_home);
        orderDetailButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == homeButton) {
            ActivityLauncher.openMainPage(getContext());
        } else if (v == orderDetailButton) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), OrderDetailFragment.class.getName(), getArguments());
            // Leaves this success page after opening the detail page, so going back from the
            // details skips it.
            getActivity().onBackPressed();
        }
    }


}
