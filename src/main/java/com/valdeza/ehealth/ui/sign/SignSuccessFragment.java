/*
 * Sign-success screen that offers two ways on, the sign list or another sign starting from team
 * choice, and closes itself after either tap.
 */
package com.valdeza.ehealth.ui.sign;

import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

public class SignSuccessFragment extends BaseFragment implements View.OnClickListener {
    TextView scanSignView, continueSignView;
    @Override
    public String getTitle() {
        return getString(R.string.sign_success);
    }

    @Override
    public void initViews() {
        scanSignView = (TextView)rootView.findViewById(R.id.tv_scan_sign);
        continueSignView = (TextView) rootView.findViewById(R.id.tv_continue_sign);
        scanSignView.setOnClickListener(this);
        continueSignView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        if(v == scanSignView){
            ActivityLauncher.openSignList(getContext(), 0);
        }else if(v == continueSignView){
            // The incoming arguments are forwarded unchanged, so the next sign starts from this
            // screen's bundle.
            ActivityLauncher.startCommonPageWithBundle(getContext(), TeamChoseFragment.class.getName(), getArguments());
        }
        // Runs after any click, including clicks on views other than the two buttons.
        onNavigationClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_success;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter; this screen makes no requests.
        return null;
    }
}
