/*
 * Placeholder page that tells the user what a family member still lacks. onCreate looks up the
 * FamilyInfo for the "familyId" argument through FamilyPresenter.findFamily. refreshState runs on
 * load and each time the page becomes visible to the user, and shows an empty state with an action
 * button when the id card fails validation or its verification status is not 1. Tapping the button
 * switches the host FamilyDetailActivity to page 0 or page 3, depending on the button's label.
 */
package com.valdeza.ehealth.ui.family;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.util.IdCardValidator;

public class FamilyEmptyFragment extends BaseFragment {

    FamilyInfo familyInfo;
    long familyId;


    @Override
    public BasePresenter createPresenter() {
        // No presenter is created, because all data comes from FamilyPresenter.findFamily.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
            familyInfo = FamilyPresenter.findFamily(familyId);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_empty;
    }

    @Override
    public void initViews() {
        pageStateLayout.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen by comparing the button label with the strings set in
                // refreshState, so those labels must stay in sync.
                String text = ((TextView) v).getText().toString();
                if (text.equals(getString(R.string.go_input_info))) {
                    navigateTo(0);
                } else if (text.equals(getString(R.string.go_auth))) {
                    navigateTo(3);
                }
            }
        });

        super.initViews();
    }

    @Override
    public void loadData() {
        refreshState();
    }

    public void navigateTo(int position) {
        // The cast requires the host activity to be a FamilyDetailActivity.
        FamilyDetailActivity activity = (FamilyDetailActivity) getActivity();
        activity.setCurrentPage(position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            refreshState();
        }
    }

    public void refreshState() {
        // If no family was found, the page state is left as it is.
        if (familyInfo == null) return;
        if (!hasIdCard()) {
            pageStateLayout.showEmptyWithAction(R.string.family_info_empty, R.drawable.ic_empty_family, true, R.string.go_input_info);
        } else if (familyInfo.idCardVerifyStatus != 1) {
            pageStateLayout.showEmptyWithAction(R.string.family_auth_empty, R.drawable.ic_empty_auth, true, R.string.go_auth);
        }
    }

    public boolean hasIdCard() {
        String idCard = familyInfo.idCard;
        IdCardValidator idCardValidator = new IdCardValidator();
        String result = idCardValidator.validate(idCard);
        // The validator reports success as the string "YES", and any other result counts as no id
        // card.
        return result.equals("YES");
    }
}
