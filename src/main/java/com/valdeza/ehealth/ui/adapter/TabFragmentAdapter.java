package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdeza.ehealth.model.entity.Category;

import java.util.List;

/**
 * Pages made from categories: page i is an instance of category i's fragment class, given the
 * arguments "category" and "tabPosition"; its title is the category name. FragmentPagerAdapter
 * keeps the pages, so instantiateItem(pager, i) returns the page already made.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final List<Category> categories;

    public TabFragmentAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        Category category = categories.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putInt("tabPosition", position);
        try {
            Fragment fragment = (Fragment) Class.forName(category.getFragmentName()).newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create page " + category.getFragmentName(), e);
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCateName();
    }
}
