/*
 * Registers a new account with a phone number and an SMS code. The code button asks
 * RegisterPresenter to send a code. The key from the successful SendCodeEvent is kept and
 * submitted with the phone and code when the register button is pressed, and a successful
 * RegisterEvent opens the main page. A 60-second countdown locks the code button between sends,
 * and a text watcher enables registering only while both fields hold text. A tip line carries a
 * link that opens the phone login tab.
 */
package com.valdeza.ehealth.ui.doctor;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.RegisterEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RegisterPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ui.ClickUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    TextView tvRegLoginTip;
    EditText etPhone;
    EditText etCode;
    Button btnCode;
    Button btnReg;
    ImageView ivPhoneClear;
    ImageView ivCodeClear;

    /**
     * Null until a SendCodeEvent of type 1000 arrives. Register passes whatever it holds at that
     * moment.
     */
    String codeKey;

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

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.register);
    }

    public RegisterPresenter newPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public void initViews() {
        initRegLoginTip();
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnCode = (Button) rootView.findViewById(R.id.btn_code);
        btnReg = (Button) rootView.findViewById(R.id.btn_reg);
        ivPhoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        ivCodeClear = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        ClickUtil.setOnClickListener(btnCode, this);
        ClickUtil.setOnClickListener(btnReg, this);
        ivCodeClear.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        etPhone.addTextChangedListener(textWatcher);
        etCode.addTextChangedListener(textWatcher);
        // Disabled until both fields hold text. The watcher re-enables it, and clearing either
        // field through its icon disables it again.
        btnReg.setEnabled(false);
        super.initViews();
    }

    private void updateButtonState() {
        String phone = getInputText(etPhone);
        String code = getInputText(etCode);
        ivPhoneClear.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        ivCodeClear.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
        btnReg.setEnabled(enable);
    }

    public String getInputText(EditText editText){
        return editText.getText().toString();
    }

    private void initRegLoginTip(){
        tvRegLoginTip = (TextView) rootView.findViewById(R.id.tv_reg_login_tip);
        // A transparent highlight keeps the tapped link from being painted with a selection
        // colour.
        tvRegLoginTip.setHighlightColor(Color.TRANSPARENT);
        // The reg_login_tip text must be at least 9 characters long, because the span starts at
        // index 9 and setSpan throws for a start beyond the text length.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.reg_login_tip));
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityLauncher.openLoginTab(getContext(), PhoneLoginFragment.class.getName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text takes the primary colour and drops the default underline.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        // the link part of the tip starts at character 9
        builder.setSpan(span, 9, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches to the ClickableSpan. Without it the span is drawn but
        // taps do nothing.
        tvRegLoginTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvRegLoginTip.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_code:
                // The button locks only when the presenter accepts the request. A failed send or
                // the countdown's finish unlocks it.
                if(((RegisterPresenter)presenter).sendCode(getInputText(etPhone), 1000100100L)){
                    btnCode.setClickable(false);
                }
                break;
            case R.id.btn_reg:
                if(((RegisterPresenter)presenter).register(getInputText(etPhone), getInputText(etCode), codeKey)){
                    // The spinner is hidden at the start of the RegisterEvent handler, on success
                    // and failure alike.
                    showLoading();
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
        switch (event.eventType) {
            // On success the countdown starts and the new key replaces any earlier one, so only
            // the latest code's key is submitted.
            case 1000:
                countDownTimer.start();
                codeKey = event.key;
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;
            // On failure the button is unlocked at once, so the user can retry without waiting.
            case 1001:
                btnCode.setClickable(true);
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(RegisterEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ActivityLauncher.openMainPage(getContext());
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
            // Integer division shows whole seconds: 12800 ms left reads 12s.
            btnCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnCode.setClickable(true);
            btnCode.setText(R.string.get_phone_code);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled when the view goes away, because the tick and finish callbacks write to
        // btnCode, which belongs to that view.
        countDownTimer.cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg;
    }
}
