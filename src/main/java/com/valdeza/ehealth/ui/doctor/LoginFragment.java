/*
 * Phone-and-password login screen. The shared textWatcher on both inputs calls updateButtonState
 * after every edit. Login is therefore enabled only while both fields are non-empty, and each
 * clear icon shows only over a non-empty field. Tapping login first requests the phone-state
 * permission. The callback then validates the password and phone, shows progress on the host
 * LoginActivity, and hands LoginPresenter the phone plus a signature computed from the password.
 */
package com.valdeza.ehealth.ui.doctor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.activity.LoginActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.valdeza.lib.ui.ToastUtil;
import com.valdeza.lib.util.ValidateUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener{

    EditText phoneInput;

    EditText pwdInput;

    Button loginButton;

    ImageView phoneClear;

    ImageView pwdClear;

    TextView registerView;

    ImageView iconView;

    TextView tipView;

    /**
     * One watcher serves both fields. Only afterTextChanged acts, after the edit has been applied.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public LoginFragment() {
    }

    @Override
    public BasePresenter createPresenter() {
        return createLoginPresenter();
    }

    public LoginPresenter createLoginPresenter(){
        return new LoginPresenter();
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        phoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        pwdClear = (ImageView) rootView.findViewById(R.id.iv_pwd_clear);
        registerView = (TextView) rootView.findViewById(R.id.tv_regist);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);

        iconView.setImageResource(AppIconHelper.getAppIconResId());

        // Starts disabled because both fields start empty; updateButtonState controls it from then
        // on.
        loginButton.setEnabled(false);

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startCommonPage(getContext(), RegisterFragment.class.getName());
            }
        });
        loginButton.setOnClickListener(this);
        phoneClear.setOnClickListener(this);
        pwdClear.setOnClickListener(this);
        phoneInput.addTextChangedListener(textWatcher);
        pwdInput.addTextChangedListener(textWatcher);

        tipView = (TextView) rootView.findViewById(R.id.tv_tip);

        super.initViews();
    }

    /**
     * Example: a filled phone field with an empty password shows only the phone clear icon and
     * keeps the button disabled.
     */
    private void updateButtonState(){
        String phone = getText(phoneInput);
        String pwd = getText(pwdInput);
        phoneClear.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        pwdClear.setVisibility(TextUtils.isEmpty(pwd) ? View.INVISIBLE : View.VISIBLE);
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd);
        loginButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_phone_clear:
                // Setting empty text fires the watcher, which hides this icon and disables the
                // button.
                phoneInput.setText("");
                break;
            case R.id.iv_pwd_clear:
                pwdInput.setText("");
                break;
            case R.id.btn_login:

                //申请读取手机状态的权限
                PermissionUtil.requestPhoneStatePermission(getActivity(), new PermissionUtil.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {

                        // A denied permission only shows a toast; the login still goes ahead.
                        if(!success){
                            ToastUtil.showToast(getContext(), R.string.permission_phone_state);
                        }

                        // The password is checked before the phone, so when both are invalid only
                        // the password message appears. Nothing is sent unless both pass.
                        if(!ValidateUtil.isValidPassword(getText(pwdInput))){
                            ToastUtil.showToast(ISATApplication.getInstance(), R.string.login_pwd_error);
                            return;
                        }
                        if(!PhoneUtil.isValidPhone(getText(phoneInput))){
                            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_phone_tip);
                            return;
                        }
                        ((LoginActivity)getActivity()).showLoginProgress();
                        LoginPresenter presenter = (LoginPresenter) LoginFragment.this.presenter;
                        // The raw password is never passed to the presenter; the result of
                        // ServiceStatusUtils.computeSignature is sent in its place.
                        presenter.loginWithPassword(getText(phoneInput),
                                ServiceStatusUtils.computeSignature(getText(pwdInput)));
                    }
                });

                break;
            default:break;


        }
    }

    public String getText(EditText editText){
        return editText.getText().toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    @Override
    public String getTitle() {
        return null;
    }


}
