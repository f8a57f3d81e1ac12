/*
 * Edits one service-content item and returns it to the calling activity as a result. The item is
 * either new or the "item" parcelable passed in. onCreate reads the item and its "position",
 * loadData copies the item into the four inputs, and a save click validates and parses them. The
 * values are then written back into the same object and sent back with RESULT_OK. The caller gets
 * both "item" and "position" in the intent, so it can match the result to where the item came
 * from.
 */
package com.valdeza.ehealth.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.PackContentItem;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.lib.toast.ToastUtil;

/**
 * 新增具体服务内容
 */
public class CustomPackContentFragment extends BaseFragment implements View.OnClickListener {
    EditText nameEdit;
    EditText descEdit;
    EditText timesEdit;
    EditText priceEdit;
    TextView saveText;
    PackContentItem packItem;
    /**
     * Stays -1 when the arguments lack "position", and is returned unchanged in the result.
     */
    int position = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            packItem = bundle.getParcelable("item");
            position = bundle.getInt("position", position);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.custom_content);
    }

    @Override
    public void initViews() {
        nameEdit = rootView.findViewById(R.id.et_name);
        descEdit = rootView.findViewById(R.id.et_desc);
        timesEdit = rootView.findViewById(R.id.et_times);
        priceEdit = rootView.findViewById(R.id.et_price);
        saveText = rootView.findViewById(R.id.tv_save);
        // The save view is the only click target, so onClick needs no switch on the view id.
        saveText.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (packItem != null) {
            nameEdit.setText(packItem.servItemName);
            timesEdit.setText(String.valueOf(packItem.servItemNum));
            priceEdit.setText(String.valueOf(packItem.servItemPrice));
            // Times and price are always written, even when zero. The description is set only when
            // it is non-empty.
            if (!TextUtils.isEmpty(packItem.servItemContend)) {
                descEdit.setText(packItem.servItemContend);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A name is required. When it is empty, a toast is shown and no result is set.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), R.string.please_input_pack_name);
            return;
        }
        String desc = descEdit.getText().toString();
        String times = timesEdit.getText().toString();
        String price = priceEdit.getText().toString();
        int timesValue = 0;
        float priceValue = 0f;
        // invalid numbers keep their defaults, each on its own
        try {
            timesValue = Integer.valueOf(times);
        } catch (Exception e) {
        }
        try {
            priceValue = Float.valueOf(price);
        } catch (Exception e) {
        }

        // The passed item is reused, so edits land on that object. A new item is created only when
        // none was given.
        if (packItem == null) {
            packItem = new PackContentItem();
        }
        packItem.servItemPrice = priceValue;
        // The count is kept at 1 or more. Blank, unparsable, zero or negative input stores 1; for
        // example "-2" becomes 1. An unparsable price stays 0.
        packItem.servItemNum = timesValue <= 0 ? 1 : timesValue;
        packItem.servItemContend = desc;
        packItem.servItemName = name;

        Intent intent = new Intent();
        intent.putExtra("item", packItem);
        intent.putExtra("position", position);

        // The result goes to the host activity before onNavigationClick leaves the page.
        getActivity().setResult(Activity.RESULT_OK, intent);
        onNavigationClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_custom_pack_content;
    }
}
