/*
 * Logs in with a phone number and an SMS code, inside LoginActivity. Text watchers keep the clear
 * icons and login button in step with the two fields. The code button calls
 * LoginPresenter.sendCode, and a SendCodeEvent then starts a 60 second countdown and saves
 * codeKey, or re-enables the button and shows the error. Login passes phone, code and codeKey to
 * loginWithCode and, when it returns true, has LoginActivity show its progress.
 */
package com.valdeza.ehealth.ui.doctor;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.ui.activity.LoginActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Delegates to newPresenter so the presenter is a LoginPresenter; onClick casts to that type,
     * so the two must agree.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }



    @Override
    public String getTitle() {
        return null;
    }

    EditText phoneInput;

    EditText codeInput;

    Button codeButton;

    Button loginButton;

    ImageView phoneClearButton;

    ImageView codeClearButton;
    ImageView iconImage;

    TextView tipView;

    public LoginPresenter newPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        codeButton = (Button) rootView.findViewById(R.id.btn_code);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        phoneClearButton = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        codeClearButton = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        codeClearButton.setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        // Starts disabled because the watcher only fires on later edits; updateButtons is the only
        // place that enables it.
        loginButton.setEnabled(false);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        super.initViews();
    }


    /**
     * Each clear icon is visible only while its field has text, and login is enabled only when
     * both phone and code are non-empty, so a filled phone with an empty code keeps it disabled.
     */
    void updateButtons() {
        String phone = getText(phoneInput);
        String code = getText(codeInput);
        phoneClearButton.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        codeClearButton.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        boolean enable = !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code));
        loginButton.setEnabled(enable);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtons();
        }
    };

    /**
     * Counts 60 s in 1 s ticks; the label shows whole seconds by integer division, so 15300 ms
     * reads "15s", and the button stays unclickable until onFinish restores its label.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            codeButton.setClickable(true);
            codeButton.setText(R.string.get_phone_code);
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from touching codeButton after the fragment is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Set only by a successful SendCodeEvent; before any code has been sent it is still null when
     * onClick hands it to loginWithCode.
     */
    String codeKey;

    public String getText(EditText view) {
        return view.getText().toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                // The button turns unclickable as soon as sendCode returns true so repeated taps
                // cannot send again; a false return leaves it clickable.
                if (((LoginPresenter) presenter).sendCode(getText(phoneInput), 1000100102L)) {
                    codeButton.setClickable(false);
                }
                break;

            case R.id.btn_login:
                // A true result means the request went out: the host shows the progress until the
                // LoginEvent. The cast requires the host to be a LoginActivity.
                if (((LoginPresenter) presenter).loginWithCode(getText(phoneInput), getText(codeInput), codeKey)) {
                    ((LoginActivity) getActivity()).showLoginProgress();
                }
                break;

            case R.id.iv_phone_clear:
                phoneInput.setText("");
                break;

            case R.id.iv_code_clear:
                codeInput.setText("");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_login;
    }

    @Subscribe
    public void onEvent(SendCodeEvent event) {
        // Type 1000 starts the countdown and keeps the returned key; type 1001 makes the button
        // clickable again, after onClick disabled it, and shows the error. Other types are
        // ignored.
        switch (event.eventType) {
            case 1000:
                countDownTimer.start();
                codeKey = event.key;
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;

            case 1001:
                codeButton.setClickable(true);
                showError(event);
                break;
        }
    }
}
