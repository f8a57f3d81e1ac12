/*
 * Supplies the two sign pages, each built fresh with signInfo in its arguments. Page 0 is a
 * SignItemsFragment, and page 1 is a SignItemListFragment that also gets a type.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.sign.SignItemListFragment;
import com.valdeza.ehealth.ui.sign.SignItemsFragment;

/**
 * 签约适配器
 */
public class SignPagerAdapter extends FragmentStatePagerAdapter {
    public SignInfo signInfo;

    public SignPagerAdapter(FragmentManager fm, SignInfo signInfo) {
        super(fm);
        this.signInfo = signInfo;
    }

    /**
     * FragmentStatePagerAdapter calls this when a page needs a new fragment, and signInfo is read
     * at that time, so reassigning the public field reaches only pages built later.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("signInfo", signInfo);
        BaseFragment fragment;
        if (position == 0) {
            fragment = new SignItemsFragment();
        } else {
            fragment = new SignItemListFragment();
            // Position 1 gives type 2.
            bundle.putInt("type", position + 1);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return ISATApplication.getInstance().getString(R.string.project);
        } else if (position == 1) {
            return ISATApplication.getInstance().getString(R.string.performance_record);
        } else {
            return ISATApplication.getInstance().getString(R.string.performance_record);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two fragment types that getItem builds.
        return 2;
    }
}
