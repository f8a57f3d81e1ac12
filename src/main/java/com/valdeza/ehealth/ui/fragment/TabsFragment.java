/*
 * Shows a tab strip over a ViewPager. The pages come from sign info when it is passed in the
 * arguments, and otherwise from a list of categories. The title comes from the arguments too and
 * decides whether a rules menu appears. A TabFragEvent writes a count into a matching tab's label,
 * and on destroy the cached category pages are unregistered from EventBus.
 */
package com.valdeza.ehealth.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TabFragEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.adapter.SignPagerAdapter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.dialog.RulesDialog;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 承载分类标签页的fragment
 */
public class TabsFragment extends BaseFragment {
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    FragmentStatePagerAdapter pagerAdapter;
    ArrayList<Category> categories;
    String title;
    SignInfo signInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read here, before onCreateView calls getTitle, getMenuId and
            // initViews. A missing bundle leaves all three fields null.
            categories = bundle.getParcelableArrayList("categories");
            title = bundle.getString("title");
            signInfo = bundle.getParcelable("signInfo");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getMenuId() {
        // The rules menu appears only when the title equals the coupon string; onCommitAction
        // applies the same test before showing the rules dialog.
        if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.coupon)))
            return R.menu.menu_rules;
        return super.getMenuId();
    }

    @Override
    public void onCommitAction() {
        if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.coupon))) {
            RulesDialog dialog = new RulesDialog(getContext());
            dialog.show();
        }
    }

    @Override
    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Sign info takes precedence; the category list is used only when it is absent.
        if (signInfo != null)
            pagerAdapter = new SignPagerAdapter(getChildFragmentManager(), signInfo);
        else
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the category adapter exposes a fragment cache; each cached page that is still
        // registered is unregistered.
        if (pagerAdapter instanceof CategoryPagerAdapter) {
            SparseArray<BaseFragment> cache = ((CategoryPagerAdapter) pagerAdapter).getFragmentCache();
            if (cache.size() > 0)
                for (int i = 0; i < cache.size(); i++) {
                    Fragment fragment = cache.get(cache.keyAt(i));
                    if (EventBus.getDefault().isRegistered(fragment))
                        //unregister EventBus
                        EventBus.getDefault().unregister(fragment);
                }
        }
    }

    @Subscribe
    public void onEvent(TabFragEvent event) {
        // For each category whose name matches the event's and whose id is 10001, the tab at the
        // same index gets the count. For example, category "X" at index 2 with listNum 7 makes the
        // third tab read "X(7)". Tabs are the children of the strip's first LinearLayout.
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.getCateName().equals(event.categor.getCateName()) && category.getId() == 10001) {
                LinearLayout linearLayout = (LinearLayout) tabStrip.getChildAt(0);
                TextView textView = (TextView) linearLayout.getChildAt(i);
                textView.setText(category.getCateName() + "(" + event.listNum + ")");
            }
        }
    }

    @Override
    public boolean isShowBackIcon() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tabs;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
