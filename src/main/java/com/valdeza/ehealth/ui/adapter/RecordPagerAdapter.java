/*
 * Supplies the pages of a user's record screen, creating a new fragment for each position and
 * passing it the user data it needs in an arguments Bundle. The pager holds three pages, since
 * getCount returns 3, and each page title is taken from the titles array by position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.bloodpressure.HealthReportFragment;
import com.valdeza.ehealth.ui.contact.ChatFragment;
import com.valdeza.ehealth.ui.contact.UserDocumentFragment;
import com.valdeza.ehealth.ui.settings.SettingFragment;

public class RecordPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page titles, indexed by page position.
     */
    private String[] titles = new String[]{"档案", "咨询", "诊疗记录", "订单"};
    private UserInfo userInfo;
    private long relId;
    public RecordPagerAdapter(FragmentManager fm, UserInfo userInfo, long relId) {
        super(fm);
        this.userInfo = userInfo;
        this.relId = relId;
    }

    /**
     * Each call builds a new fragment. Position 0 gets the user and relId, position 1 gets the
     * user id as a string under "identify", position 2 gets the family id and the logged-in user
     * id, and position 3 gets an empty bundle.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        if (position == 0) {
            fragment = new UserDocumentFragment();
            bundle.putParcelable("userInfo", userInfo);
            bundle.putLong("relId", relId);
        } else if (position == 1) {
            fragment = new ChatFragment();
            bundle.putString("identify", String.valueOf(userInfo.userId));
        } else if (position == 2) {
            fragment = new HealthReportFragment();
            bundle.putLong("familyId", userInfo.familyId);
            bundle.putLong("addUser", ISATApplication.getLoginUserId());
        } else if (position == 3) {
            fragment = new SettingFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // Three pages, so the pager requests positions 0 to 2.
        return 3;
    }
}
