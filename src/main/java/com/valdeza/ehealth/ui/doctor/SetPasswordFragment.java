/*
 * Lets the user set a first password or change an existing one, chosen by the pwdStatus of the
 * cached user info: 0 means set, any other value means change. The confirm button checks the
 * length and that both entries match, then asks PasswordPresenter to reset or update the password.
 * The reply arrives as FindPwdEvent or UpdatePwdEvent. On success, the signature of the entered
 * password is saved into the presenter's user info. Each field has an eye icon that appears once
 * the field holds text and toggles whether the text is shown.
 */
package com.valdeza.ehealth.ui.doctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.FindPwdEvent;
import com.valdeza.ehealth.event.UpdatePwdEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PasswordPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {

    TextView tvTip;
    EditText etPwd;
    EditText etPwdConfirm;
    TextView tvConfirm;
    ImageView ivPwdEye;
    ImageView ivPwdAgainEye;

    /**
     * Copied once in onCreate. It stays 0 when no user info is cached, so the page then acts as
     * set password.
     */
    int pwdStatus;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = ISATApplication.getUserInfo();
        if (userInfo!=null){
            pwdStatus = userInfo.pwdStatus;
        }
    }

    @Override
    public String getTitle() {
        if (pwdStatus == 0) {
            return getString(R.string.set_password);
        } else{
            return getString(R.string.update_pwd);
        }
    }

    @Override
    public void initViews() {
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        etPwdConfirm = (EditText) rootView.findViewById(R.id.et_pwd_confirm);
        tvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        ivPwdEye = (ImageView) rootView.findViewById(R.id.iv_pwd_eye);
        ivPwdAgainEye = (ImageView) rootView.findViewById(R.id.iv_pwd_again_eye);
        // In change mode the hints ask for the new password, while set mode keeps the layout's
        // hints.
        if (pwdStatus != 0) {
            etPwd.setHint(R.string.input_news_pwd);
            etPwdConfirm.setHint(R.string.input_news_pwd_again);
        }

        tvConfirm.setOnClickListener(this);
        // Each field gets its own watcher bound to its own eye icon, so the two icons show and
        // hide independently.
        etPwd.addTextChangedListener(new PasswordWatcher(ivPwdEye));
        etPwdConfirm.addTextChangedListener(new PasswordWatcher(ivPwdAgainEye));
        ivPwdEye.setOnClickListener(this);
        ivPwdAgainEye.setOnClickListener(this);
        super.initViews();
    }

    @Subscribe
    public void onEvent(FindPwdEvent event) {
        pwdEvent(event);
    }

    @Subscribe
    public void onEvent(UpdatePwdEvent event) {
        pwdEvent(event);
    }

    public void pwdEvent(BaseEvent event) {
        // Hides the spinner shown by the confirm tap, whether the reply succeeded or failed.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                UserInfo userInfo = ((PasswordPresenter) presenter).getUserInfo();
                String pwd = etPwd.getText().toString();
                // The stored value is the signature computed from the field's text as read when
                // the reply arrives, not the raw text.
                userInfo.pwd = ServiceStatusUtils.computeSignature(pwd);
                ((PasswordPresenter) presenter).saveUserInfo(userInfo);
                ToastUtil.show(getActivity(), R.string.settings_account_modify_password_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public PasswordPresenter newPresenter() {
        return new PasswordPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Length is checked before equality, so a too-short pair that also differs gets
                // the length message. Example: 5 characters is rejected, 6 and 15 pass, and 16 is
                // rejected.
                String pwd = etPwd.getText().toString();
                String pwdAgain = etPwdConfirm.getText().toString();

                //设置密码为6-15位
                if (pwd.length() > 15 || pwd.length() < 6) {
                    ToastUtil.show(getContext(), R.string.pwd_not_right_tip);
                    return;
                }
                if (!pwdAgain.equals(pwd)) {
                    ToastUtil.show(getContext(), R.string.pwd_not_equals);
                    return;
                }

                showLoading();
                // Set mode calls resetPassword and change mode calls updatePassword. Either reply
                // is routed to pwdEvent.
                if (pwdStatus == 0) {
                    ((PasswordPresenter) presenter).resetPassword(pwd);
                } else {
                    ((PasswordPresenter) presenter).updatePassword(pwd);
                }
                break;
            case R.id.iv_pwd_eye:
                togglePasswordVisibility(etPwd, ivPwdEye);
                break;
            case R.id.iv_pwd_again_eye:
                togglePasswordVisibility(etPwdConfirm, ivPwdAgainEye);
                break;
        }
    }

    public void togglePasswordVisibility(EditText editText, ImageView imageView) {
        // The icon's selected state doubles as the visibility flag. Selected means the text is
        // shown, so tapping a selected icon hides the text again.
        if (imageView.isSelected()) {
            imageView.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            imageView.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // 切换后将EditText光标置于末尾
        editText.setSelection(editText.length());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_init_pwd;
    }

    class PasswordWatcher implements TextWatcher {

        ImageView eyeView;

        public PasswordWatcher(ImageView eye) {
            this.eyeView = eye;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The eye is made invisible rather than gone, so it keeps its space while the field is
            // empty.
            eyeView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
