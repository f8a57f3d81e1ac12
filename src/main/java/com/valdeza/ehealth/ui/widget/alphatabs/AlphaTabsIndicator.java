/*
 * Connects a ViewPager to the AlphaTabView tabs held in tabs. setViewPager collects the tabs and
 * gives each one a click listener that moves the pager without animation. It then registers a
 * single page listener and selects the pager's current page. Clicks and swipes do nothing until it
 * has been called. During a swipe onPageScrolled cross-fades the two neighbouring tabs, while
 * onPageSelected and clicks snap every tab fully on or off through select.
 */
package com.valdeza.ehealth.ui.widget.alphatabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar bound to a ViewPager. Its tabs are its AlphaTabView children in the layout,
 * one per page in order; without any, one tab per page is made with the pager's page titles.
 * Tapping a tab (or performClick on it) shows its page; swiping between pages blends the two tabs.
 * getTab(i) / getTabView(i) give tab i, e.g. to show or hide its badge.
 */
public class AlphaTabsIndicator extends LinearLayout {
    /**
     * Tab i belongs to page i by position alone.
     */
    private final List<AlphaTabView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * The last position passed to select; if the pager has more pages than there are tabs, this
     * need not be a valid tab index.
     */
    private int current;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset is 0 while a page is at rest, so nothing changes then. At position 1 with
            // offset 0.4, tab 1 gets 0.6 and tab 2 gets 0.4. The bound check skips the last page,
            // which has no tab to its right.
            if (positionOffset > 0 && position + 1 < tabs.size()) {
                tabs.get(position).setIconAlpha(1 - positionOffset);
                tabs.get(position + 1).setIconAlpha(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches the listener from any previous pager, so that pager no longer drives these tabs
        // after a switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // Runs again on every call; tabs built from page titles on an earlier call are now
        // children and are picked up as such instead of being built twice.
        collectTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            tabs.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a tab that has no page, for example more tabs in XML than
                    // adapter pages; select still runs, so the tab lights up anyway.
                    if (viewPager != null && index < getPageCount()) {
                        // With smoothScroll false the pager jumps straight to the page, so
                        // onPageScrolled does not fade through the tabs in between.
                        viewPager.setCurrentItem(index, false);
                    }
                    // Also called directly, because ViewPager fires onPageSelected only when the
                    // item actually changes, and a tap on the current tab would otherwise reset
                    // nothing.
                    select(index);
                }
            });
        }
        // Registered only after the tabs exist, since the listener indexes into tabs.
        pager.addOnPageChangeListener(pageListener);
        select(pager.getCurrentItem());
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private void collectTabs() {
        tabs.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AlphaTabView) {
                tabs.add((AlphaTabView) child);
            }
        }
        // Tabs are built from page titles only when the layout supplied none and the pager already
        // has an adapter; otherwise a bar with no AlphaTabView children ends up with an empty tab
        // list.
        if (tabs.isEmpty() && viewPager != null && viewPager.getAdapter() != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                AlphaTabView tab = new AlphaTabView(getContext());
                tab.setText(adapter.getPageTitle(i));
                // Width 0 with weight 1 makes the built tabs share the bar's width equally.
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                tabs.add(tab);
            }
        }
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setIconAlpha(i == position ? 1 : 0);
        }
    }

    public int getCurrentIndex() {
        return current;
    }

    public AlphaTabView getTabView(int index) {
        // Throws IndexOutOfBoundsException for an index outside the tab list, which includes any
        // call before setViewPager.
        return tabs.get(index);
    }

    public AlphaTabView getTab(int index) {
        return getTabView(index);
    }
}
