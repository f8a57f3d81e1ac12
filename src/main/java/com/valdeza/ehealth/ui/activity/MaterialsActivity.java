/*
 * Shows three swipeable tabs, publisher, plan search list and temp list, in a ViewPager linked to
 * an alpha tab indicator. The fragments are created first because the pager adapter is built from
 * that list, and the indicator is bound to the pager after the adapter is set.
 */
package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.followup.TempListFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.plan.PlanSearchListFragment;
import com.valdeza.ehealth.ui.adapter.FragmentPageAdapter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaterialsActivity extends BaseActivity{
    ViewPager viewPager;
    private AlphaTabsIndicator tabsIndicator;
    private List<Fragment> fragments=new ArrayList<Fragment>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials);
        // The call order matters: initViewPager builds its adapter from the list that
        // initFragments fills.
        initFragments();
        initViewPager();
    }

    private void initFragments() {
        fragments.add(BaseFragment.instantiateFragment(PublisherFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(PlanSearchListFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(TempListFragment.class.getName(), null));
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.mViewPager);
        final FragmentPageAdapter pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The adapter also receives page-change callbacks, in addition to the tab indicator.
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabsIndicator = findViewById(R.id.alphaIndicator);
        tabsIndicator.setViewPager(viewPager);
    }
}
