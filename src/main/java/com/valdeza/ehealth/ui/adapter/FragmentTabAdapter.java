/*
 * Supplies the four fixed pages of a family tab view: base info, health document, hospital record
 * and home doctor signing. The first two pages never change. Pages 2 and 3 depend on isDoctor and
 * the user type, and fall back to an empty placeholder fragment. Every page receives the arguments
 * Bundle given at construction.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthReportFragment;
import com.valdeza.ehealth.ui.doctor.PhoneCardBindFragment;
import com.valdeza.ehealth.ui.family.FamilyDataFragment;
import com.valdeza.ehealth.ui.family.FamilyEmptyFragment;
import com.valdeza.ehealth.ui.family.HealthManagerFragment;
import com.valdeza.ehealth.ui.family.SignListFragment;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    // 是否需要展示家庭医生签约
    boolean isDoctor = false;
    // 当前用户类型
    int userType;
    // 保存参数
    Bundle arguments;

    public FragmentTabAdapter(FragmentManager fm, boolean isDoctor, int userType,
                              Bundle arguments) {
        super(fm);
        this.isDoctor = isDoctor;
        this.userType = userType;
        this.arguments = arguments;
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment fragment;
        if (i == 0) {
            fragment = new FamilyDataFragment();
        } else if (i == 1) {
            fragment = new HealthManagerFragment();
        } else if (i == 2) {
            // Page 2 is the health report only when isDoctor is set and the user type is 1.
            if (isDoctor && userType == 1) {
                fragment = new HealthReportFragment();
            } else {
                fragment = new FamilyEmptyFragment();
            }
        } else {
            // With isDoctor, type 1 gets the sign list and any other type gets card binding;
            // without isDoctor, the page is empty. For example, isDoctor true with userType 2
            // gives FamilyEmptyFragment on page 2 and PhoneCardBindFragment on page 3.
            if (isDoctor) {
                if (userType != 1) {
                    fragment = new PhoneCardBindFragment();
                } else {
                    fragment = new SignListFragment();
                }
            } else {
                fragment = new FamilyEmptyFragment();
            }
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return ISATApplication.getInstance().getString(R.string.base_info);
        } else if (position == 1) {
            return ISATApplication.getInstance().getString(R.string.mine_health_document);
        } else if (position == 2) {
            return ISATApplication.getInstance().getString(R.string.hospital_record);
        } else if (position == 3) {
            return ISATApplication.getInstance().getString(R.string.home_doctor_sign);
        }
        // Positions outside 0 to 3 fall back to the superclass title.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
