/*
 * Hosts the appointment service home page. A tab strip pages through six AppointListFragment tabs
 * built from fixed categories, and a settings row opens the appointment settings page. It has no
 * presenter and loads nothing itself; each tab page does its own loading.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.ArrayList;

/**
 * @Description 预约服务首页
 */
public class AppointServiceFragment extends BaseFragment implements View.OnClickListener{

    PagerSlidingTabStrip1 tabStrip;
    ViewPager viewPager;
    RelativeLayout settingLayout;

    @Override
    public String getTitle() {
        return getString(R.string.appoint_service);
    }

    @Override
    public void initViews() {
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_set);
        settingLayout.setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip1) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        initTabs();
        super.initViews();
    }

    public void initTabs() {
        ArrayList<Category> categories = new ArrayList<>();
        // Each tab gets a label, its own code string ("-1" for all) and AppointListFragment as the
        // page class.
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.all),
                "-1", 0L, null, AppointListFragment.class.getName()));
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.wait_pay),
                "5", 0L, null, AppointListFragment.class.getName()));
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.unconfirm),
                "0", 0L, null, AppointListFragment.class.getName()));
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.appointed),
                "1", 0L, null, AppointListFragment.class.getName()));
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.complete),
                "2", 0L, null, AppointListFragment.class.getName()));
        categories.add(Category.createCategory(1,
                ISATApplication.getInstance().getString(R.string.dated),
                "3", 0L, null, AppointListFragment.class.getName()));

        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The limit equals the tab count, six, so every tab page stays alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appoint_service;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the settings row uses this listener, so the view id is not checked; the page opens
        // with no bundle and the flag set to true.
        ActivityLauncher.startCommonPageWithBundleFlag(getContext(),AppointSettingFragment.class.getName(),null,true);
    }
}
