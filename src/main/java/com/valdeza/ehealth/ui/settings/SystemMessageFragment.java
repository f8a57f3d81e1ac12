/*
 * Shows the system message page without a presenter. It looks up the app, focus and order sections
 * and two divider lines, but only the focus section responds to taps, opening the focus list.
 */
package com.valdeza.ehealth.ui.settings;

import android.view.View;
import android.view.ViewGroup;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

public class SystemMessageFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public BasePresenter createPresenter() {
        // With no presenter, this page makes no data request of its own.
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.system_message);
    }

    ViewGroup appLayout;
    View appLine;
    ViewGroup focusLayout;
    View focusLine;
    ViewGroup orderLayout;

    @Override
    public void initViews() {
        appLayout = (ViewGroup) rootView.findViewById(R.id.app_layout);
        appLine = rootView.findViewById(R.id.app_line);
        focusLayout = (ViewGroup) rootView.findViewById(R.id.focus_layout);
        focusLine = rootView.findViewById(R.id.focus_line);
        orderLayout = (ViewGroup) rootView.findViewById(R.id.order_layout);

        // The only click source, so onClick only ever sees focus_layout.
        focusLayout.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.focus_layout:
                ActivityLauncher.openFocusList(getContext());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sys_message;
    }

}
