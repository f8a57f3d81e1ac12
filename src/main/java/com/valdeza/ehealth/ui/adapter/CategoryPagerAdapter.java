/*
 * Supplies one pager page per category, building each page's fragment by reflection from the class
 * name the category carries and passing it the category, tab position, author id and org id as
 * arguments. Built fragments are kept in a position-keyed sparse array that the caller may pass in
 * and later read back with getFragmentCache, so instances can be reused. setPrimaryItem also
 * writes whichever fragment becomes current into that cache. getFragmentsByCategory re-keys the
 * cached fragments to the current order of the category list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.news.FocusListFragment;
import com.valdeza.ehealth.ui.news.NewsListFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> categories;

    /**
     * Keyed by page position. getItem looks here first, so any fragment already stored at a
     * position is returned instead of a new one being built.
     */
    private SparseArray<BaseFragment> fragmentCache = new SparseArray<>();

    /**
     * Both ids are copied into every new fragment's arguments. The two-argument constructor leaves
     * them at zero.
     */
    long authorId;
    long orgId;

    public CategoryPagerAdapter(FragmentManager fm, SparseArray<BaseFragment> fragmentCache, List<Category> categories, long authorId, long orgId) {
        super(fm);
        this.categories = categories;
        this.authorId = authorId;
        this.orgId = orgId;
        this.fragmentCache = fragmentCache;
        // A null cache is replaced so getItem and setPrimaryItem can always store into it.
        if (this.fragmentCache == null){
            this.fragmentCache = new SparseArray<>();
        }
    }

    public CategoryPagerAdapter(FragmentManager fm, List<Category> categoryList) {
        super(fm);
        this.categories = categoryList;
    }

    public SparseArray<BaseFragment> getFragmentsByCategory(){
        // Returns null rather than an empty array when nothing is cached or there are no
        // categories.
        if (fragmentCache.size() <= 0 || getCount() <= 0){
            return null;
        }

        SparseArray<BaseFragment> fragments = new SparseArray<>();
        // For each category index i, every cached fragment is tested. A NewsListFragment matches
        // by its own category id, and any FocusListFragment matches only the category whose id is
        // 3. A later match at the same i overwrites an earlier one. Example: category ids [3, 7]
        // with a cached FocusListFragment and a NewsListFragment for 7 give {0: focus, 1: news}.
        for (int i = 0; i<categories.size(); i++){
            long categoryId = categories.get(i).id;

            for (int j = 0; j<fragmentCache.size(); j++){
                BaseFragment fragment = fragmentCache.valueAt(j);
                if(fragment instanceof NewsListFragment){
                    if (categoryId == ((NewsListFragment) fragment).getCategoryId()){
                        fragments.put(i, fragment);
                    }
                } else if(fragment instanceof FocusListFragment){
                    if (categoryId == 3){
                        fragments.put(i, fragment);
                    }
                }
            }
        }
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // On a cache hit the stored fragment is returned as is, and its arguments are not rebuilt.
        BaseFragment fragment = fragmentCache.get(position);
        if (fragment == null){
            Category category = categories.get(position);
            String fragmentClass = category.getFragmentName();
            Bundle bundle = new Bundle();
            try {
                // The category's fragment name must be a fully qualified class with a public
                // no-argument constructor. If lookup or instantiation fails, the stack trace is
                // printed, nothing is cached and null is returned.
                fragment = (BaseFragment) Class.forName(fragmentClass).newInstance();
                bundle.putParcelable("category", category);
                bundle.putInt("tabPosition", position);
                bundle.putLong("authorId", authorId);
                bundle.putLong("orgId", orgId);
                fragment.setArguments(bundle);

                // The fragment is cached only after its arguments are set.
                fragmentCache.put(position, fragment);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCateName();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast assumes every page fragment is a BaseFragment.
        if (object instanceof  Fragment){
            fragmentCache.put(position, (BaseFragment) object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public SparseArray<BaseFragment> getFragmentCache() {
        return fragmentCache;
    }
}
