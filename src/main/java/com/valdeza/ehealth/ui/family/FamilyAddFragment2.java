/*
 * Lets the user pick how to add a family member, using a groupType read from the fragment
 * arguments to decide which search entry is shown. Tapping the contacts row, the filter row or the
 * search text opens a common page, and each of these pages gets groupType in its bundle. When the
 * edit box is shown, the keyboard's search action instead opens the doctor list with the typed
 * keyword. There are no presenter events here; the work is done by the pages this screen launches.
 */
package com.valdeza.ehealth.ui.family;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.contact.MineContactFragment;
import com.valdeza.ehealth.ui.home.DoctorListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

public class FamilyAddFragment2 extends BaseFragment implements View.OnClickListener {
    TextView         tvSearch;
    EditText         etSearch;
    RelativeLayout   contactsLayout;
    RelativeLayout   filterLayout;
    /**
     * Zero when no arguments were given. A value of 2 swaps the tappable search text for the edit
     * box, and 3 changes the search text's hint. The value is forwarded unchanged to every page
     * opened from onClick.
     */
    long             groupType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_search;
    }

    @Override
    public String getTitle() {
        return getString(R.string.family_add);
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
            // Bundle.getLong returns 0 when the key is missing, so a bundle without "groupType"
            // behaves like no bundle.
            groupType = bundle.getLong("groupType");
        }
    }

    public FamilyPresenter newPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public void initViews() {
        tvSearch = rootView.findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.re_contacts);
        contactsLayout.setOnClickListener(this);
        filterLayout = (RelativeLayout) rootView.findViewById(R.id.re_filter);
        filterLayout.setOnClickListener(this);
        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDoctor();
                    return true;
                }
                return false;
            }
        });
        super.initViews();
    }

    private void searchDoctor() {
        String keyword = etSearch.getText().toString();
        // TextUtils.isEmpty treats both null and "" as empty, so the user gets a toast and no page
        // is opened.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(getContext(), R.string.please_input_doctor_key);
            return;
        }
        // The keyboard is hidden only when the activity has a focused view, because its window
        // token is needed to dismiss the soft input.
        View v = getActivity().getCurrentFocus();
        if (null != v) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // This bundle carries the same type value 4 as the filter row in onClick, plus the
        // keyword. Unlike the bundles built in onClick, it carries no groupType.
        Bundle bundle = new Bundle();
        bundle.putLong("type", 4L);
        bundle.putString("key", keyword);
        ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorListFragment.class.getName(), bundle);
    }

    @Override
    public void loadData() {
        // For groupType 2 the edit box replaces the search text, so searching can only go through
        // the keyboard action. For 3 the search text stays and only its hint changes. Any other
        // value keeps the layout as inflated.
        if (groupType == 2L) {
            etSearch.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.GONE);
        } else if (groupType == 3L) {
            tvSearch.setHint(R.string.please_input_user_account);
        }
    }

    @Override
    public void onClick(View v) {
        // A single bundle is built before the switch, so every destination receives groupType.
        // Only the filter row adds type 4 on top of it.
        Bundle bundle = new Bundle();
        bundle.putLong("groupType", groupType);
        switch (v.getId()) {
            case R.id.re_contacts:
                ActivityLauncher.startCommonPageWithBundle(getContext(), MineContactFragment.class.getName(), bundle);
                break;
            case R.id.re_filter:
                bundle.putLong("type", 4L);
                ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorListFragment.class.getName(), bundle);
                break;
            case R.id.tv_search:
                ActivityLauncher.startCommonPageWithBundle(getContext(), UserSearchFragment.class.getName(), bundle);
                break;
            default:
                break;
        }
    }
}
