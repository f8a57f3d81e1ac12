/*
 * Builds the two pages of a fragment pager, each a SpecialServiceFragment given the account
 * string; only the first page can also receive an orgId, taken from the expert detail held by
 * ISATApplication.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;

public class DoctorPagerAdapter extends FragmentStatePagerAdapter {

    String account;

    public DoctorPagerAdapter(FragmentManager fm, String account) {
        super(fm);
        this.account = account;
    }

    @Override
    public Fragment getItem(int position) {
        SpecialServiceFragment fragment = new SpecialServiceFragment();

        Bundle args = new Bundle();
        args.putString("account", account);
        // Page 1 never gets an orgId; page 0 gets one only when getExpertDetail() returns a
        // non-null detail, and otherwise its bundle carries just the account.
        if(position == 0) {
            DoctorDetail doctorDetail = ISATApplication.getExpertDetail();
            if(doctorDetail != null) {
                long orgId = doctorDetail.orgId;
                args.putLong("orgId", orgId);
            }
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
