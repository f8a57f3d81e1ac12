/*
 * Supplies an organisation's tabbed pages, with titles from the orgServices string array; pages 0
 * to 3 are a home page, a doctor list, special services and a news list. Every fragment receives
 * the same Bundle, which holds the OrgInfo and its orgId and gains page-specific keys as pages are
 * created. setPrimaryItem records each shown fragment in a SparseArray, so that getItem can return
 * it for that position instead of building a new one.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.DoctorListFragment;
import com.valdeza.ehealth.ui.home.HomeFragment;
import com.valdeza.ehealth.ui.news.NewsListFragment;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;

public class OrgPagerAdapter extends FragmentStatePagerAdapter {

    private String[] pageTitles;

    private SparseArray<BaseFragment> fragments = new SparseArray<>();

    Bundle arguments = new Bundle();

    public OrgPagerAdapter(FragmentManager fm, OrgInfo orgInfo) {
        super(fm);
        arguments.putParcelable("orgInfo", orgInfo);
        arguments.putLong("orgId",orgInfo.orgId);
        Resources resources = ISATApplication.getInstance().getResources();
        pageTitles = resources.getStringArray(R.array.orgServices);
    }

    @Override
    public Fragment getItem(int position) {
        // The cache has an entry only after setPrimaryItem has stored a fragment at this position.
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new HomeFragment();
            } else
            if (position == 1) {
                fragment = new DoctorListFragment();
                // "orgHome" is written into the shared Bundle, so every page that uses that Bundle
                // as its arguments also sees it.
                arguments.putBoolean("orgHome", true);
            } else
            if (position == 2) {
                fragment = new SpecialServiceFragment();
            } else
            if (position == 3) {
                fragment = new NewsListFragment();
                // The news page is given an "all" category built with id 0 and NewsListFragment as
                // its target, plus type 1051.
                Category category = Category.createCategory(0, ISATApplication.getInstance().getString(R.string.all), "0",0, null, NewsListFragment.class.getName());
                arguments.putParcelable("category", category);
                arguments.putInt("type", 1051);
            }
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from the string array, so the number of titles decides how many pages
        // the pager asks for.
        return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment) {
            fragments.put(position, (BaseFragment) object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
