/*
 * Supplies two pages, each a new PlanListFragment2 whose arguments carry the account, the page
 * position as "status" and the logged-in user id. The user id is read when a page is created, not
 * when the adapter is built.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.ui.plan.PlanListFragment2;

public class StatusPagerAdapter extends FragmentStatePagerAdapter {
    String account;

    public StatusPagerAdapter(FragmentManager fm, String account) {
        super(fm);
        this.account = account;
    }

    @Override
    public Fragment getItem(int position) {
        PlanListFragment2 fragment = new PlanListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        // The position is stored as a long status, so the first page receives 0 and the second 1.
        bundle.putLong("status", position);
        bundle.putLong("userId", ISATApplication.getLoginUserId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The fixed count of two matches the two status values passed through getItem.
        return 2;
    }
}
