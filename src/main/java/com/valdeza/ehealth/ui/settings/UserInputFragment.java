/*
 * Edits one text field and returns it to the caller. The type argument picks the title, and type
 * 100 also gets a 20-character limit. The content argument pre-fills the field. The commit menu
 * action returns the text in the content extra with RESULT_OK and then navigates back. For type
 * 102 the text must first pass IdCardValidator, which must return exactly YES.
 */
package com.valdeza.ehealth.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.lib.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;

public class UserInputFragment extends BaseFragment {
    /**
     * Defaults to 0 without arguments, which leads to a null title and no length limit.
     */
    int inputType;
    String inputContent;

    @ViewInject(R.id.et_content)
    EditText inputView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            inputType = getArguments().getInt("type");
            inputContent = getArguments().getString("content");
            // Content equal to the please_input placeholder string counts as empty, so the
            // placeholder is never pre-filled as real text.
            if (!TextUtils.isEmpty(inputContent) && inputContent.equals(getString(R.string.please_input))) {
                inputContent = "";
            }
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public String getTitle() {
        switch (inputType) {
            case 100:
                return getString(R.string.nickname);
            case 101:
                return getString(R.string.userName);
            case 102:
                return getString(R.string.idcard);
            case 2001:
                return getString(R.string.medication_name);
            default:
                return null;
        }
    }

    @Override
    public void onCommitAction() {
        if (inputType == 102) {
            String idCardStr = inputView.getText().toString();
            IdCardValidator idCardValidator = new IdCardValidator();
            String result = idCardValidator.validate(idCardStr);
            // Any result other than exactly YES shows a toast and keeps the user on this page
            // without setting a result.
            if (!result.equals("YES")) {
                ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("content", inputView.getText().toString());
        // The result goes on the host activity, so it reaches whoever started that activity for a
        // result.
        getActivity().setResult(Activity.RESULT_OK, intent);
        onNavigationClick();
    }

    @Override
    public void loadData() {
        if (inputType == 100) {
            // Only type 100 is limited to 20 characters, and setFilters replaces any filters the
            // layout set.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        // Null or empty content leaves the field blank.
        if (TextUtils.isEmpty(inputContent)) {
            return;
        }
        inputView.setText(inputContent);
        // Places the cursor after the pre-filled text.
        inputView.setSelection(inputContent.length());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_input;
    }
}
