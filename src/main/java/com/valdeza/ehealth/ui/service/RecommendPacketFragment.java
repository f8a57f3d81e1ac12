/*
 * Hosts two ViewPager pages behind two tab labels, plus a search action. Tab clicks and page
 * changes are kept in step: a click moves the pager, and onPageSelected marks the matching label
 * as selected. The search action opens PacketSearchFragment with the account and, only while the
 * first page is showing, the org id of the current expert detail. An ImShareEvent of type 1000
 * closes the page.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.adapter.DoctorPagerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

/**
 * 服务包推荐
 */
public class RecommendPacketFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    ViewPager pager;
    DoctorPagerAdapter pagerAdapter;
    TextView mineOrgText, otherOrgText;

    /**
     * Account from the arguments; it is forwarded both to the pager adapter and to the search
     * page.
     */
    String account;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            account = arguments.getString("account");
        }
    }

    @Override
    public void onCommitAction() {
        // 搜索
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        // On the second page, or when there is no expert detail, no "orgId" is added, so the
        // search page gets only the account.
        if (pager.getCurrentItem() == 0) {
            // 指定机构
            DoctorDetail detail = ISATApplication.getExpertDetail();
            if (detail != null) {
                bundle.putLong("orgId", detail.orgId);
            }
        }
        ActivityLauncher.startCommonPageWithBundle(getContext(), PacketSearchFragment.class.getName(), bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_packet;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(this);

        mineOrgText = (TextView) rootView.findViewById(R.id.tv_mine_org);
        otherOrgText = (TextView) rootView.findViewById(R.id.tv_other_org);
        // The first tab starts selected to match the pager's initial page 0.
        mineOrgText.setSelected(true);
        mineOrgText.setOnClickListener(this);
        otherOrgText.setOnClickListener(this);

        pagerAdapter = new DoctorPagerAdapter(getChildFragmentManager(), account);
        pager.setAdapter(pagerAdapter);

        super.initViews();
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_search_blue;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 are handled; each label is selected exactly when its page is
        // current.
        mineOrgText.setSelected(position == 0);
        otherOrgText.setSelected(position == 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the two labels carry this listener, so any view other than mineOrgText maps to page
        // 1.
        pager.setCurrentItem(v == mineOrgText ? 0 : 1);
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        if (event.eventType == 1000) {
            // No presenter check is made, so any ImShareEvent of this type posted on the bus
            // closes this page.
            onNavigationClick();
        }
    }

}
