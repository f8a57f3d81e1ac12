/*
 * Shows whether the account has a phone bound and opens the page to bind or change it. The "phone"
 * argument read in onCreate drives loadData: the go_bind text means no phone is bound, and any
 * other value is shown as the bound number. The change page is started for a result, and a
 * returned number replaces phone and re-runs loadData.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

public class PhoneBindFragment extends BaseFragment {

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * When null or empty, loadData returns early and the tip and button keep the texts from the
     * layout.
     */
    String phone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.phone_bind);
    }

    TextView tipView;

    TextView toView;

    @Override
    public void initViews() {
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        toView = (TextView) rootView.findViewById(R.id.tv_to);
        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The title passed on is the button's current text, so it reads as bind or change
                // depending on what loadData set.
                bundle.putLong("type", 1000100112L);
                bundle.putString("title", toView.getText().toString());
                // Request code 103 is the one onActivityResult checks.
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), ChangePhoneFragment.class.getName(), bundle), 103);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Compared with the localized go_bind string, so a caller must pass exactly that text to
        // mean not bound.
        if (phone.equals(getString(R.string.go_bind))) {
            tipView.setText(R.string.not_bind_tip);
            toView.setText(R.string.to_bind_phone);
        } else {
            tipView.setText(getString(R.string.has_bind_phone, phone));
            toView.setText(R.string.change_phone);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_bind;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 103 with data counts; a null or empty content extra makes
        // loadData return and keep the previous texts.
        if (resultCode == Activity.RESULT_OK && requestCode == 103 && data != null) {
            phone = data.getStringExtra("content");
            loadData();
        }
    }
}
