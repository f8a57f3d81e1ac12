/*
 * Edits the remark details of a contact relation: name, phone, emergency phone and note. relId
 * comes from the arguments; loadData requests the relation info, and fillForm copies its non-empty
 * fields into the form and keeps the Relation as the baseline. The commit menu action sends all
 * four fields through updateRelation, and a success answer leaves the page. Back navigation
 * compares the fields with the baseline and offers a save dialog when any of them differ.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.RelationInfoEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RelationPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 备注页面
 */

public class RemarkFragment extends BaseFragment {


    EditText etName, etPhone, etPhoneEmergency, etMark;
    /**
     * Taken from the "relId" argument; getLong gives 0 when it is absent.
     */
    long relId;

    /**
     * Last loaded relation, used as the baseline for change detection; while it is null, back
     * navigation skips the check.
     */
    Relation relation;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            relId = data.getLong("relId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.set_remark);
    }

    public RelationPresenter newPresenter() {
        return new RelationPresenter();
    }

    @Override
    public void onCommitAction() {
        // All four fields are sent as their current text, empty strings included.
        showLoading();
        ((RelationPresenter) presenter).updateRelation(0, relId, 0, etName.getText().toString(), etPhone.getText().toString(), etPhoneEmergency.getText().toString(),
                etMark.getText().toString());
    }

    @Override
    public void initViews() {
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etPhoneEmergency = (EditText) rootView.findViewById(R.id.et_phone_emergency);
        etMark = (EditText) rootView.findViewById(R.id.et_mark);

        super.initViews();
    }

    @Override
    public void loadData() {
        ((RelationPresenter) presenter).loadRelationInfo(relId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_mark;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_complete;
    }

    @Subscribe
    public void onEvent(RelationInfoEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                fillForm(event.imRelationObj);
                break;
            case 1001:
                showError(event);
                // super.onNavigationClick skips this class's unsaved-changes check, so a failed
                // load always leaves without a dialog.
                super.onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(RelationUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.update_success);
                // The baseline is not refreshed after saving, so the override would see
                // differences and prompt again; super leaves directly.
                super.onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void fillForm(Relation relationParam) {
        // A null relation leaves both the form and the baseline untouched.
        if (relationParam == null) {
            return;
        }
        this.relation = relationParam;
        // Empty values are skipped, so the field stays empty, which matches the null-to-""
        // handling in onNavigationClick.
        if (!TextUtils.isEmpty(this.relation.name)) {
            etName.setText(this.relation.name);
        }
        if (!TextUtils.isEmpty(this.relation.mobile)) {
            etPhone.setText(this.relation.mobile);
        }
        if (!TextUtils.isEmpty(this.relation.mobileUrgent)) {
            etPhoneEmergency.setText(this.relation.mobileUrgent);
        }
        if (!TextUtils.isEmpty(this.relation.remark)) {
            etMark.setText(this.relation.remark);
        }
    }

    @Override
    public void onNavigationClick() {
        if (relation == null) {
            super.onNavigationClick();
            return;
        }
        // Null baseline values count as ""; e.g. with mobile null and an empty phone field nothing
        // has changed, but typing "1" marks the form as changed.
        boolean changed = !(this.relation.name == null ? "" : this.relation.name).equals(etName.getText().toString());
        if (!(this.relation.mobile == null ? "" : this.relation.mobile).equals(etPhone.getText().toString())) {
            changed = true;
        }
        if (!(this.relation.mobileUrgent == null ? "" : this.relation.mobileUrgent).equals(etPhoneEmergency.getText().toString())) {
            changed = true;
        }
        if (!(this.relation.remark == null ? "" : this.relation.remark).equals(etMark.getText().toString())) {
            changed = true;
        }

        if (changed) {
            showUnsavedDialog();
        } else {
            super.onNavigationClick();
        }
    }

    private void showUnsavedDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        final CustomDialog finalDialog = dialog;
        finalDialog.show();
        finalDialog.setTexts(getString(R.string.save_this), null);
        finalDialog.setLeftButton(getString(R.string.not_save), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // Leaving without saving calls the superclass directly; calling the override here
                // would compare the fields again and reopen this dialog.
                RemarkFragment.super.onNavigationClick();
            }
        });
        finalDialog.setRightButton(getString(R.string.save), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page stays open until the RelationUpdateEvent handler sees success; on
                // failure the user remains with the edits.
                RemarkFragment.this.onCommitAction();
                finalDialog.dismiss();
            }
        });
    }
}
