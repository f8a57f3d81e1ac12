/*
 * Hosts the plan screens in a ViewPager in one of two modes, chosen by the "mine" argument. In
 * mine mode the pager gets a StatusPagerAdapter for the account, the category tab strip and search
 * bar are hidden, and the ongoing and complete buttons stay in step with the page in both
 * directions. Otherwise, loadData asks the presenter for the plan types of orgId. The
 * PlanTypeEvent reply is turned into categories that fill a CategoryPagerAdapter linked to the tab
 * strip.
 */
package com.valdeza.ehealth.ui.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanTypeEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.adapter.StatusPagerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PlanTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    PagerSlidingTabStrip1 tabStrip;
    ViewPager viewPager;
    
    TextView searchButton;
    LinearLayout searchLayout;

    CategoryPagerAdapter categoryPagerAdapter;
    StatusPagerAdapter tabsPagerAdapter;
    long orgId;
    String account;
    /**
     * Read in onCreate and checked in initViews, loadData and getMenuId, so it fixes the mode for
     * the fragment's lifetime.
     */
    boolean mine = false;

    LinearLayout statusLayout;
    TextView ongoingButton;
    TextView completeButton;
    TextView mineButton;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mine = bundle.getBoolean("mine");
            orgId = bundle.getLong("orgId");
            account = bundle.getString("account");
        }
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public int getMenuId() {
        // An account argument always gives the base menu, even in mine mode; only mine mode
        // without an account adds the text menu.
        if (!TextUtils.isEmpty(account)) {
            return super.getMenuId();
        }
        return mine ? R.menu.menu_more_text : super.getMenuId();
    }

    @Override
    public void onCommitAction() {
        // The menu action opens another plan tabs page through the common page launcher.
        ActivityLauncher.startCommonPage(getContext(), PlanTabsFragment.class.getName());
    }

    @Override
    public void initViews() {
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.lin_search);
        tabStrip = (PagerSlidingTabStrip1) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        statusLayout = (LinearLayout) rootView.findViewById(R.id.lin_status);
        ongoingButton = (TextView) rootView.findViewById(R.id.tv_ongoing);
        completeButton = (TextView) rootView.findViewById(R.id.tv_complete);
        mineButton = (TextView) rootView.findViewById(R.id.tv_mine);
        if (mine) {
            statusLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            tabsPagerAdapter = new StatusPagerAdapter(getChildFragmentManager(), account);
            viewPager.setAdapter(tabsPagerAdapter);
            viewPager.addOnPageChangeListener(this);
        }
        // Page 0 is shown first, so the ongoing button starts selected to match it.
        ongoingButton.setSelected(true);
        ongoingButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        super.initViews();
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plans;
    }

    @Override
    public void loadData() {
        if (mine) {
            // Mine mode already got its pages in initViews, so no plan types are loaded.
            return;
        }
        pageStateLayout.showLoading();
        ((PlanPresenter) presenter).loadPlanTypes(orgId);
    }

    /**
     * Called only with a non-empty category list; the tab strip is attached after the pager has
     * its adapter.
     */
    public void showTabs(List<Category> categories) {
        categoryPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(categoryPagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Subscribe
    public void onEvent(PlanTypeEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                pageStateLayout.showContent();
                // The presenter converts the raw type list using orgId. A null or empty result
                // falls back to the empty page right after showContent.
                List<Category> categories = ((PlanPresenter) presenter).toCategories(event.dataList, orgId);
                if (categories != null && categories.size() > 0) {
                    showTabs(categories);
                } else {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page 0 selects ongoing and page 1 selects complete; any other index clears both.
        ongoingButton.setSelected(i == 0);
        completeButton.setSelected(i == 1);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            ActivityLauncher.openNewsSearchWithType(getContext(), null, 2);
        } else if (v == mineButton) {
            ActivityLauncher.openMinePlan(getContext());
        } else {
            // Only these four views get this listener, so the remaining case is ongoing or
            // complete: ongoing goes to page 0 and complete to page 1.
            viewPager.setCurrentItem(v == ongoingButton ? 0 : 1);
        }
    }
}
