/*
 * Lets the user request an SMS verification code for a phone number, then either only verify that
 * code or rebind the account to the new number, depending on the type argument. Taps go to
 * AccountBindPresenter, and its replies come back as EventBus events handled by the onEvent
 * methods. A successful send delivers a key, which is kept in codeKey and passed back with the
 * code, so the send step is expected to come first. A shared 60-second countdown keeps the send
 * button locked between requests. A text watcher keeps the next button enabled only while both
 * fields hold text.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CodeCheckEvent;
import com.valdeza.ehealth.event.PhoneChangeEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.AccountBindPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener{

    EditText etPhone;
    EditText etCode;
    Button btnCode;
    Button btnNext;
    ImageView ivPhoneClear;
    ImageView ivCodeClear;

    /**
     * Shared by both input fields, so every edit in either field re-runs updateButtonState, which
     * also shows or hides the two clear icons.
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
     * Read from the arguments in onCreate. It picks the title, the code request sent by the code
     * button, and which call the next button makes. It stays 0 when no arguments are given, and
     * then the next button does nothing.
     */
    long type;
    String title;
    /**
     * Set only by a SendCodeEvent of type 1000. Until then it is null, and null is what the next
     * button passes on.
     */
    String codeKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getLong("type");
            title = bundle.getString("title");
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        // Example: with type 1000100112 and an empty or missing title, the change_phone string is
        // shown. Any other type shows check_phone, whatever title holds.
        if (type==1000100112L) {
            if (TextUtils.isEmpty(title)){
                return getString(R.string.change_phone);
            } else{
                return title;
            }
        } else{
            return getString(R.string.check_phone);
        }
    }

    public AccountBindPresenter newPresenter() {
        return new AccountBindPresenter();
    }

    @Override
    public void initViews() {
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnCode = (Button) rootView.findViewById(R.id.btn_code);
        btnNext = (Button) rootView.findViewById(R.id.btn_next);
        ivPhoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        ivCodeClear = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        btnCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        etPhone.addTextChangedListener(textWatcher);
        etCode.addTextChangedListener(textWatcher);
        // Disabled until the watcher sees both fields non-empty. Clearing a field through its icon
        // goes through setText, which fires the watcher and disables the button again.
        btnNext.setEnabled(false);
        super.initViews();
    }

    private void updateButtonState() {
        String phone = getInputText(etPhone);
        String code = getInputText(etCode);
        ivPhoneClear.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        ivCodeClear.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
        btnNext.setEnabled(enable);
    }

    public String getInputText(EditText editText){
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_code:
                // The button is locked only when the presenter accepts the request and returns
                // true. A failed SendCodeEvent or the end of the countdown lifts the lock.
                if(((AccountBindPresenter)presenter).sendCode(getInputText(etPhone), type)){
                    btnCode.setClickable(false);
                }
                break;
            case R.id.btn_next:
                // 1000100113: verify the code only; 1000100112: change the bound phone
                if (type == 1000100113L) {
                    if(((AccountBindPresenter)presenter).checkVerifyCode(getInputText(etPhone), getInputText(etCode), codeKey)){
                        // The spinner shown here is hidden in codeEvent, which runs for both the
                        // success and the failure reply.
                        showLoading();
                    }
                } else if (type == 1000100112L) {
                    if(((AccountBindPresenter)presenter).changePhone(getInputText(etPhone), getInputText(etCode), codeKey)){
                        showLoading();
                    }
                }
                break;
            case R.id.iv_code_clear:
                etCode.setText("");
                break;
            case R.id.iv_phone_clear:
                etPhone.setText("");
                break;
        }
    }

    @Subscribe
    public void onEvent(SendCodeEvent event) {
        // Type 1000 is handled as success and 1001 as failure. Any other value is ignored and
        // leaves the code button locked.
        switch (event.eventType) {
            case 1000:
                // The countdown keeps the button locked for the next 60 seconds, taking over from
                // the lock set in onClick.
                countDownTimer.start();
                codeKey = event.key;
                //验证码已发送
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;
            case 1001:
                btnCode.setClickable(true);
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(PhoneChangeEvent event) {
        codeEvent(event);
    }

    @Subscribe
    public void onEvent(CodeCheckEvent event) {
        codeEvent(event);
    }

    /**
     * Common handler for the verify and change replies. On success the instanceof check picks the
     * action, so a PhoneChangeEvent takes the else branch.
     */
    public void codeEvent(BaseEvent event){
        hideLoading();
        switch (event.eventType) {
            case 1000:
                if(event instanceof CodeCheckEvent){
                    //验证码校验成功，跳到设置密码页面
                    ActivityLauncher.startCommonPage(getContext(),SetPasswordFragment.class.getName());
                } else {
                    //手机号码更改成功
                    ((AccountBindPresenter)presenter).updateAccount(etPhone.getText().toString());
                    // The new number goes back under the content extra to the screen that started
                    // this one for a result, such as the profile page's bind-phone item.
                    Intent intent = new Intent();
                    intent.putExtra("content", etPhone.getText().toString());
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    // The bind wording is used only when the title passed in equals the
                    // to_bind_phone string exactly. Every other title, including none, gets the
                    // change wording.
                    if(!TextUtils.isEmpty(title)&&title.equals(getString(R.string.to_bind_phone))){
                        ToastUtil.show(getContext(), R.string.phone_bind_success);
                    } else {
                        ToastUtil.show(getContext(), R.string.phone_change_success);
                    }
                }
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setClickable(false);
            // Shows whole seconds left, rounded down by integer division: 59400 ms remaining gives
            // 59s.
            btnCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnCode.setClickable(true);
            btnCode.setText(R.string.get_phone_code);
        }
    };

    @Override
    public void onDestroy() {
        // Stopping the timer here keeps its callbacks from writing to btnCode after the fragment
        // is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_send_code;
    }
}
