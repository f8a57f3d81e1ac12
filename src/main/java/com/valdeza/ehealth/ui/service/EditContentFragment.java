/*
 * Reads "content" and "type" from the arguments in onCreate. loadData then sets up the input for
 * that type and pre-fills it, and getTitle maps the same type to the page title. On save, empty
 * text is rejected. Type 7 is sent with DoctorDynamicPresenter.sendNotice, and the page closes
 * only when a BaseEvent from that presenter reports type 1000. Every other type returns "type" and
 * "content" at once in a RESULT_OK intent.
 */
package com.valdeza.ehealth.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorDynamicPresenter;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.toast.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Edits a single text value; the type selects title and hint.
 * Type 7 is sent to the server, the others are returned as the activity result.
 */
public class EditContentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays 0 when the arguments are missing. No type 0 branch exists, so the input gets no hint
     * and getTitle returns null.
     */
    int type;
    String content;
    EditText contentEdit;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public DoctorDynamicPresenter newPresenter() {
        return new DoctorDynamicPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
            type = bundle.getInt("type");
        }
    }

    @Override
    public void initViews() {
        contentEdit = rootView.findViewById(R.id.et_content);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Types 4 and 5 have their minimum height raised to 120dp, type 8 to 160dp and type 9 to
        // 100dp, for longer text.
        if (type == 1) {
            contentEdit.setHint(R.string.please_input_pack_name);
        } else if (type == 2) {
            contentEdit.setHint(R.string.mark_tip);
        } else if (type == 3) {
            contentEdit.setHint(R.string.please_input_pack_range);
        } else if (type == 4) {
            contentEdit.setHint(R.string.please_input_pack_desc);
            contentEdit.setMinHeight(DensityUtil.dpToPx(getContext(), 120f));
        } else if (type == 5) {
            contentEdit.setHint(R.string.please_input_pack_process);
            contentEdit.setMinHeight(DensityUtil.dpToPx(getContext(), 120f));
        } else if (type == 6) {
            // Type 6 accepts only digits and dots from the key listener, for a price value.
            contentEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            contentEdit.setHint(getString(R.string.please_input_online_price));
        } else if (type == 7) {
            contentEdit.setHint(getString(R.string.please_set_home_notice));
            // Type 7 notices are capped at 50 characters.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else if (type == 8) {
            contentEdit.setHint("");
            contentEdit.setMinHeight(DensityUtil.dpToPx(getContext(), 160f));
        } else if (type == 9) {
            contentEdit.setHint("");
            contentEdit.setMinHeight(DensityUtil.dpToPx(getContext(), 100f));
        }

        // Pre-fills the existing value and puts the cursor after its last character. For example,
        // "abc" leaves the cursor at index 3.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
    }

    @Override
    public void onClick(View v) {
        // This local variable shadows the content field, so the field keeps the value that was
        // passed in.
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), R.string.please_input_edit_content);
            return;
        }

        if (type == 7) {
            // The loading indicator stays up until a BaseEvent from this fragment's presenter
            // arrives.
            showLoading();
            ((DoctorDynamicPresenter) presenter).sendNotice(content);
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("content", content);
            getActivity().setResult(Activity.RESULT_OK, intent);
            onNavigationClick();
        }
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        // Every BaseEvent reaches this subscriber. Events from other presenters are dropped by
        // comparing identity, and they leave the loading indicator as it is.
        if (event.presenter != presenter)
            return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.op_success);
                // On success the page closes after the toast, without setting an activity result.
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        // Uses the same type mapping as loadData. Types 8 and 9 return a fixed literal, and any
        // other type returns null.
        if (type == 1) {
            return getString(R.string.service_pack_name);
        } else if (type == 2) {
            return getString(R.string.add_mark);
        } else if (type == 3) {
            return getString(R.string.suit_range);
        } else if (type == 4) {
            return getString(R.string.service_desc);
        } else if (type == 5) {
            return getString(R.string.pack_use_desc);
        } else if (type == 6) {
            return getString(R.string.online_service_price);
        } else if (type == 7) {
            return getString(R.string.notice);
        } else if (type == 8) {
            return "";
        } else if (type == 9) {
            return "";
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_content;
    }
}
