/*
 * Lets the user log in to an expert account from a two-state layout: a prompt panel that, once its
 * link is tapped, gives way to a phone and password form. The bind button checks both fields. It
 * passes the password through ServiceStatusUtils.computeSignature and hands both values to the
 * UserPresenter made by createBindPresenter. The reply comes back on the event bus as a
 * DoctorBindEvent, and events from other presenters are ignored. On eventType 1000 the author id
 * is recorded on the application-wide expert detail and that author's publisher page is opened.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DoctorBindEvent;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.StateButton;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录专家号
 */
public class BindDoctorFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.ll_no_bind)
    LinearLayout noBindLayout;

    @ViewInject(R.id.ll_bind_doctor)
    LinearLayout bindDoctorLayout;

    @ViewInject(R.id.tv_toBind)
    TextView toBindText;

    @ViewInject(R.id.et_phone)
    EditText phoneInput;

    @ViewInject(R.id.et_pwd)
    EditText passwordInput;

    @ViewInject(R.id.btn_bind)
    StateButton bindButton;

    @Override
    public BasePresenter createPresenter() {
        return createBindPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.health_number);
    }

    /**
     * onClick casts presenter to UserPresenter, so an override of this method must return a
     * UserPresenter or the bind click throws ClassCastException.
     */
    public UserPresenter createBindPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        super.initViews();
        toBindText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toBind:
                // Swaps the prompt panel for the login form; nothing in this class shows the
                // prompt again.
                noBindLayout.setVisibility(View.GONE);
                bindDoctorLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_bind:
                String phone = phoneInput.getText().toString();
                // Phone is checked before password, so with both empty only the account prompt is
                // shown and no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getContext(), R.string.please_input_account);
                    return;
                }
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getContext(), R.string.please_input_pwd);
                    return;
                }
                // The password is replaced by its computed signature before it reaches the
                // presenter, so the raw field text is not what bindDoctor receives.
                pwd = ServiceStatusUtils.computeSignature(pwd);
                ((UserPresenter) presenter).bindDoctor(phone, pwd);
                break;
        }
    }

    @Subscribe
    public void onEvent(DoctorBindEvent event) {
        // EventBus delivers each DoctorBindEvent to every registered subscriber, so events raised
        // by another screen's presenter are dropped by identity comparison.
        if(event.presenter != presenter){
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "");
                long authorId = event.authorId;
                // Storing the id on the shared expert detail object keeps it after this fragment
                // goes away.
                ISATApplication.getExpertDetail().authorId = authorId;
                openAuthorDetail(authorId);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Builds an AuthorInfo that carries only the id and passes it under the "publisher" key, the
     * same key the other PublisherFragment launches in this package use.
     */
    public void openAuthorDetail(long id){

        AuthorInfo author = new AuthorInfo();
        author.authorId = id;
        author.authorName = "";
        author.desp = "";
        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher",author);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(),bundle);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_empty_author;
    }


}
