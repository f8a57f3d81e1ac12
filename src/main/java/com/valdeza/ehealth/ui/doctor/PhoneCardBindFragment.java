/*
 * Collects an ID card number, a phone number and an SMS code and submits them to bind an identity,
 * for the user's own account or, when a non-zero familyId is passed, for a family member. Asking
 * for a code goes through AccountBindPresenter.sendCode, and a SendCodeEvent then either starts a
 * 60 second countdown and stores codeKey or re-enables the button. Binding validates the card,
 * resolves codeKey and calls bindPhoneCard, after a confirmation dialog for the user's own
 * account. The PhoneCardBindEvent reply is shown in AuthResultDialog, whose dismissal on success
 * leaves the page or hands the card to FamilyDetailActivity.
 */
package com.valdeza.ehealth.ui.doctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.PhoneCardBindEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AccountBindPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.dialog.AuthResultDialog;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.ehealth.util.PrefsUtils;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneCardBindFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Optional card number used to prefill the card field in loadData.
     */
    String idCard;
    /**
     * Zero, also the default when absent, binds the user's own card; any other value binds for
     * that family member, hides the top layout and skips the confirmation dialog.
     */
    long familyId;
    /**
     * When true, the image and tip are hidden as for a family member, but the top layout stays
     * visible.
     */
    boolean syncFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            idCard = bundle.getString("idcard");
            familyId = bundle.getLong("familyId", 0);
            syncFlag = bundle.getBoolean("sync", false);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.user_auth);
    }

    EditText cardInput;

    EditText phoneInput;

    EditText codeInput;

    Button codeButton;

    Button bindButton;

    ImageView phoneClearButton;

    ImageView codeClearButton;

    ImageView cardClearButton;

    LinearLayout topLayout;

    LinearLayout imageLayout;

    TextView tipView;

    LinearLayout contentLayout;

    public AccountBindPresenter newPresenter() {
        return new AccountBindPresenter();
    }

    @Override
    public void initViews() {
        cardInput = (EditText) rootView.findViewById(R.id.et_card);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        codeButton = (Button) rootView.findViewById(R.id.btn_code);
        bindButton = (Button) rootView.findViewById(R.id.btn_bind);
        phoneClearButton = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        codeClearButton = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        cardClearButton = (ImageView) rootView.findViewById(R.id.iv_card_clear);
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        codeClearButton.setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        cardClearButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        cardInput.addTextChangedListener(textWatcher);
        // Starts disabled because the watcher only fires on later edits; only updateButtons
        // enables it.
        bindButton.setEnabled(false);
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_image);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Either case hides the image and tip and removes the content's top margin; the cast needs
        // the content's parent to be a LinearLayout.
        if (familyId != 0 || syncFlag) {
            imageLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
            if (familyId != 0) {
                topLayout.setVisibility(View.GONE);
            }
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        if (!TextUtils.isEmpty(idCard)) {
            // setText fires textWatcher, so the card's clear icon and the bind button update for
            // the prefilled number.
            cardInput.setText(idCard);
        }
    }

    /**
     * Each clear icon is visible only while its field has text, and INVISIBLE keeps its space in
     * the row. Bind is enabled only when all three fields are non-empty, so with phone and card
     * filled but code empty it stays disabled.
     */
    void updateButtons() {
        String phone = getText(phoneInput);
        String code = getText(codeInput);
        String card = getText(cardInput);
        phoneClearButton.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        codeClearButton.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        cardClearButton.setVisibility(TextUtils.isEmpty(card) ? View.INVISIBLE : View.VISIBLE);
        boolean enable = !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(card));
        bindButton.setEnabled(enable);
    }

    /**
     * Key returned by a successful code send; bindPhoneCard needs it with the code, and onClick
     * falls back to preferences while it is empty.
     */
    String codeKey;

    public String getText(EditText view) {
        return view.getText().toString();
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
     * Counts 60 s in 1 s ticks; the label shows whole seconds left by integer division, so 42700
     * ms reads "42s", and the button stays unclickable until onFinish restores its label.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                // The button turns unclickable as soon as sendCode returns true so repeated taps
                // cannot send again; the SendCodeEvent then starts the countdown or re-enables it.
                // A false return leaves it clickable.
                if (((AccountBindPresenter) presenter).sendCode(getText(phoneInput), 1000100114L)) {
                    codeButton.setClickable(false);
                }
                break;

            case R.id.btn_bind:
                String idCard = cardInput.getText().toString();

                IdCardValidator validator = new IdCardValidator();
                String message = validator.validate(idCard);
                // Any validator message other than "YES" only produces the generic invalid-card
                // toast.
                if (!message.equals("YES")) {
                    ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
                    return;
                }
                // The field is tried first, then the "codeKey" preference; with both empty the
                // bind stops and asks the user to fetch a code.
                if (TextUtils.isEmpty(codeKey)) {
                    codeKey = PrefsUtils.getStringPref(ISATApplication.getInstance(), "codeKey");
                }
                if (TextUtils.isEmpty(codeKey)) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.get_code_first);
                    return;
                }
                // The user's own account asks for confirmation first; a family member's binding is
                // sent at once.
                if (0 == familyId) {
                    showConfirmDialog(idCard);
                } else {
                    showLoading();
                    ((AccountBindPresenter) presenter).bindPhoneCard(idCard, phoneInput.getText().toString(), codeInput.getText().toString(), codeKey, familyId);
                }
                break;

            case R.id.iv_phone_clear:
                phoneInput.setText("");
                break;

            case R.id.iv_code_clear:
                codeInput.setText("");
                break;

            case R.id.iv_card_clear:
                cardInput.setText("");
                break;
        }
    }

    /**
     * The dialog text ends with the card field's current text. The left button only dismisses; the
     * right one dismisses, shows loading and binds with the card captured at click time and the
     * phone and code read from the fields at that moment.
     */
    private void showConfirmDialog(final String idCard) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts("\u4f60\u786e\u5b9a\u8981\u7ed1\u5b9a\u8eab\u4efd\u8bc1\n(" + cardInput.getText().toString() + ")", null);
        dialog.setLeftButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading();
                ((AccountBindPresenter) presenter).bindPhoneCard(idCard, phoneInput.getText().toString(), codeInput.getText().toString(), codeKey, familyId);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from touching codeButton after the fragment is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_card_bind;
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


    @Subscribe
    public void onEvent(PhoneCardBindEvent event) {
        if (event.presenter != presenter) { // 忽略其他界面发起的绑定结果
            return;
        }
        // Each reply to this fragment's own request, success or failure, ends the loading shown
        // before bindPhoneCard.
        hideLoading();
        showResultDialog(event.eventType, ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event));
        //刷新个人中心界面的信息
        EventBus.getDefault().post(new MyInfoEvent(1002));
    }


    /**
     * Navigation runs only when the dialog is dismissed, and only for result 1000: the own account
     * calls onNavigationClick, a family member goes through goFamilyDetail. Any other result just
     * closes the dialog and leaves the form filled for another try.
     */
    private void showResultDialog(final int resultCode, String message) {
        final AuthResultDialog dialog = new AuthResultDialog(getContext(), resultCode, message, familyId);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resultCode == 1000) {
                    if (familyId == 0) {
                        onNavigationClick();
                    } else {
                        goFamilyDetail();
                    }
                }
            }
        });
    }

    /**
     * 家人认证成功后，通知家人详情界面的显示
     */
    public void goFamilyDetail() {
        // Does nothing unless the host activity is a FamilyDetailActivity; the card it passes is
        // the field's current text.
        if (getActivity() != null && getActivity() instanceof FamilyDetailActivity) {
            ((FamilyDetailActivity) getActivity()).onFamilyDetailLoaded(cardInput.getText().toString());
        }
    }
}
