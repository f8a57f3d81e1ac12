/*
 * Looks up a user by the account typed into the search box so that a family request can be sent.
 * The keyboard's search action validates the text, hides the keyboard and asks the FamilyPresenter
 * to search. A UserSearchEvent then either opens FamilyRequestFragment with the found userId and
 * the forwarded groupType, or reveals a tip. The end of that tip is clickable and sends an SMS
 * invite to whatever text is in the search box.
 */
package com.valdeza.ehealth.ui.family;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.UserSearchEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.SmsUtils;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class UserSearchFragment extends BaseFragment {
    EditText               etSearch;
    LinearLayout           linTip;
    TextView               tvTip;
    TextView               tvCancel;
    /**
     * Read from the "groupType" argument, with 0 when it is absent. A value of 3 changes the
     * search hint, and the value is forwarded to the request page.
     */
    long                   groupType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_search_1;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupType = bundle.getLong("groupType");
        }
    }

    public FamilyPresenter newPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public void initViews() {
        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUser();
                    return true;
                }
                return false;
            }
        });

        linTip = (LinearLayout) rootView.findViewById(R.id.lin_tip);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        String tip = getString(R.string.search_empty);
        SpannableStringBuilder styledText = new SpannableStringBuilder(tip);
        // The clickable span runs from character index 7 to the end of the search_empty text. The
        // phone number is read from etSearch at click time, not when the span is built.
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SmsUtils.sendSms(getContext(), etSearch.getText().toString(), getString(R.string.sms_invite_content));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }, 7, styledText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan.
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvTip.setText(styledText);

        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button uses the same onNavigationClick handler that onEvent calls
                // after a user is found.
                onNavigationClick();
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        if (groupType == 3L) {
            etSearch.setHint(R.string.please_input_user_account);
        }
    }

    /**
     * An empty keyword shows a toast and sends no request. Otherwise the keyboard is hidden, if a
     * view has focus, before calling the presenter, and the result comes back through onEvent.
     */
    private void searchUser() {
        String keyword = etSearch.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(getContext(), R.string.please_input_family_account);
            return;
        }
        View v = getActivity().getCurrentFocus();
        if (null != v) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        ((FamilyPresenter) presenter).searchUser(keyword);
    }

    @Subscribe
    public void onEvent(UserSearchEvent event) {
        // Events from other fragments' presenters are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                UserInfo userInfo = event.userObj;
                // A success event with a null userObj means no user matched, so the invite tip is
                // shown. Nothing in this class hides it again.
                if (userInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", userInfo.userId);
                    bundle.putLong("groupType", groupType);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), FamilyRequestFragment.class.getName(), bundle);
                    // Called after the request page is launched, using the same handler as the
                    // cancel button.
                    onNavigationClick();
                } else {
                    linTip.setVisibility(View.VISIBLE);
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

}
