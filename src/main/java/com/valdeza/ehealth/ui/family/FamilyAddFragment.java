/*
 * Form for adding a family member by name, phone and a relation held in the inherited dictId,
 * submitted through FamilyPresenter.addFamily with 1L as the last argument. The result arrives as
 * a FamilyAddEvent. A nonzero userId opens a dialog that either resubmits the same fields with 0L
 * or opens FamilyRequestFragment for that user, and a returned familyObj opens the family detail
 * and closes this page. The menu action opens FamilyAddFragment2.
 */
package com.valdeza.ehealth.ui.family;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyAddEvent;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class FamilyAddFragment extends RelationFragment implements View.OnClickListener {

    EditText nameEdit;
    EditText phoneEdit;
    TextView addButton;

    @Override
    public FamilyPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.family_add);
    }

    public FamilyPresenter newPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_direct_add;
    }

    @Override
    public void onCommitAction() {
        ActivityLauncher.startCommonPage(getContext(), FamilyAddFragment2.class.getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_add;
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        addButton = (TextView) rootView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void onClick(View v) {
        // The name is required and a dictId of 0 is treated as no relation chosen; the phone is
        // passed on unchecked.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), R.string.please_input_real_name);
            return;
        }

        if (dictId == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_relation_tip);
            return;
        }
        String phone = phoneEdit.getText().toString();
        // Loading shown here is hidden when this presenter's FamilyAddEvent arrives.
        showLoading();
        presenter.addFamily(name, dictId, phone, 1L);
    }


    @Subscribe
    public void onEvent(FamilyAddEvent event) {
        // Events from other presenter instances are ignored.
        if (event.presenter != presenter) return;
        hideLoading();

        switch (event.eventType) {
            case 1000:
                final long userId = event.userId;
                if (userId != 0) {// 账户已存在
                    showAccountExistDialog(userId);
                    return;
                }

                // A 1000 event without a familyObj is reported as an error as well; with one, the
                // detail page opens with 0 and this page is left.
                if (event.familyObj != null) {
                    ToastUtil.show(getContext(), R.string.add_success);
                    ActivityLauncher.openFamilyDetail(getContext(), event.familyObj, 0);
                    onNavigationClick();
                } else {
                    showError(event);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * The jump button re-reads both edit fields at click time and resubmits with 0L. The go-add
     * button hands userId to openFamilyRequest instead.
     */
    public void showAccountExistDialog(final long userId) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.account_exist_tip), null);
        dialog.setLeftButton(getString(R.string.jump), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showLoading();

                presenter.addFamily(nameEdit.getText().toString(), dictId, phoneEdit.getText().toString(), 0L);
            }
        });
        dialog.setRightButton(getString(R.string.go_add), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openFamilyRequest(userId);
            }
        });
    }

    public void openFamilyRequest(long userId) {
        Bundle bundle = new Bundle();
        // FamilyRequestFragment receives the existing account's id under the "userId" key.
        bundle.putLong("userId", userId);
        ActivityLauncher.startCommonPageWithBundle(getContext(), FamilyRequestFragment.class.getName(), bundle);
    }
}
