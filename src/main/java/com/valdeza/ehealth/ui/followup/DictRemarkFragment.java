/*
 * Lets the user type a short remark for the Dict passed in under "dict", then returns that Dict,
 * with the remark set, to the calling activity as an OK result and leaves the page.
 * VisitDetailFragment opens it with request 1028 and reads the Dict back from the result intent
 * under the same key.
 */
package com.valdeza.ehealth.ui.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.lib.util.ToastUtil;

public class DictRemarkFragment extends BaseFragment implements View.OnClickListener {
    Dict dict;
    TextView confirmView;
    EditText descEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getTitle reads dictName from this object, so the "dict" argument has to be present
            // before the title is asked for.
            dict = bundle.getParcelable("dict");
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public String getTitle() {
        return dict.dictName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_temp_type_desc;
    }

    @Override
    public void initViews() {
        descEdit = rootView.findViewById(R.id.et_desc);
        // The remark is capped at 30 characters as it is typed.
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        confirmView = rootView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void onClick(View view) {
        String desc = descEdit.getText().toString();
        // An empty remark shows a prompt and returns, so no result is set and the page stays open.
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.show(getContext(), R.string.please_input_group_content);
            return;
        }
        Intent intent = new Intent();
        // The Dict from the arguments is changed in place and sent back under "dict", the key that
        // VisitDetailFragment.onActivityResult reads.
        dict.remark = desc;
        intent.putExtra("dict", dict);
        getActivity().setResult(Activity.RESULT_OK, intent);
        // The result is set before onNavigationClick leaves the page.
        onNavigationClick();
    }
}
