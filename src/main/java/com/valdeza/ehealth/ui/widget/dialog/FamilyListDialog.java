/*
 * Lists families in a height-limited list. When the confirm button is tapped, it hands the
 * adapter's current choice to the listener and closes. The constructor supplies the initial
 * choice, and FamilyChoseAdapter tracks later changes.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.adapter.FamilyChoseAdapter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.MaxHeightView;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

/**
 * 选择家庭的dialog
 */

public class FamilyListDialog extends Dialog implements View.OnClickListener {

    MaxHeightView listView;

    TextView confirmButton;

    FamilyChoseAdapter adapter;

    List<FamilyInfo> families;

    /**
     * Family marked when the list opens; the confirmed value comes from the adapter and may
     * differ.
     */
    FamilyInfo selected;

    FamilyListDialog.OnFamilyConfirmListener listener;

    public FamilyListDialog(@NonNull Context context, List<FamilyInfo> families, FamilyInfo selected, OnFamilyConfirmListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.families = families;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_family_list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = (MaxHeightView)findViewById(R.id.recycler);
        // Caps the list height at 260dp, converted to pixels for the current screen density, so
        // long lists scroll inside the dialog.
        listView.setMaxHeight(DensityUtil.dip2px(getContext(), 260));

        confirmButton = (TextView)findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        adapter = new FamilyChoseAdapter(families, selected);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, so any click confirms. The listener
        // must be non-null.
        listener.onFamilyConfirmed(adapter.getSelected());
        dismiss();
    }

    /**
     * 选择家庭确定的回调接口
     */
    public interface OnFamilyConfirmListener {
        public void onFamilyConfirmed(FamilyInfo selected);
    }
}
