/*
 * Builds the home screen as a vertical list of sections, one row per HomeItem, whose type picks
 * both the row layout and how the row is bound. Sections that embed a list or a banner capture
 * their inner view on first bind and attach the matching child adapter whenever one has been
 * supplied. The set...Adapter methods may run before or after that bind: they store the adapter,
 * attach it at once if the inner view exists, and add or remove the section row depending on
 * whether the adapter has data. setItems must first supply a mutable list, because sections are
 * added to it and re-sorted in place.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.HomeItem;
import com.valdeza.ehealth.ui.widget.Indicator;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.LayoutSizes;
import com.valdeza.ehealth.util.ui.ViewClickUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HomeAdapter extends BaseRecyclerAdapter {

    /**
     * Row models, re-sorted by HomeItem's natural ordering after each section insert; null until
     * setItems is called.
     */
    private List<HomeItem> homeItems;

    /**
     * The inner views below are cached on the first bind of their section and reused afterwards;
     * each stays null until that bind.
     */
    private RecyclerView specialDeptList;

    private OrgGroupAdapter specialDeptAdapter;

    private RecyclerView healthPlanList;

    private PlanAdapter healthPlanAdapter;

    private RecyclerView hotDoctorList;

    private DoctorAdapter doctorAdapter;

    private RecyclerView serviceList;

    private SpecialPacketAdapter serviceAdapter;

    /**
     * The pager and indicator are captured together on the first TYPE_ORG bind, and bindBanner
     * relies on both being set.
     */
    private OrgBannerAdapter bannerAdapter;
    private ViewPager bannerPager;
    private Indicator bannerIndicator;

    private RecyclerView hotNewsList;

    private NewsListAdapter newsAdapter;

    /**
     * Cached so that setLocation can update the text after the recommend row has been bound.
     */
    private TextView locationView;

    /**
     * Last value passed to setLocation, applied when the recommend row is bound later.
     */
    private String location;

    /**
     * One listener shared by every clickable view in every section.
     */
    private View.OnClickListener clickListener;

    private int smallPadding;
    private int largePadding;
    private int bannerHeight;

    /**
     * Section types whose inner list already has a divider, so each of those lists gets at most
     * one.
     */
    Set<Integer> addedDecorations = new HashSet<>();

    public HomeAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        Context context = ISATApplication.getInstance();
        // 8 dp converted to pixels for the current screen; largePadding is always twice this
        // value.
        smallPadding = DensityUtil.dpToPx(context, 8f);
        largePadding = smallPadding * 2;
        bannerHeight = LayoutSizes.getGridItemWidth(40);
    }

    @Override
    public int getItemViewType(int position) {
        HomeItem item = getItem(position);
        // The item's type doubles as the view type, so each section type gets its own layout and
        // binding branch.
        return item.type;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Four list sections share one generic title-plus-list layout; any type not listed falls
        // back to the base class for that view type.
        switch (viewType) {
            case HomeItem.TYPE_SPECIAL_DEPT:
                return R.layout.layout_special_dept;
            case HomeItem.TYPE_SIGN:
                return R.layout.layout_org_sign;
            case HomeItem.TYPE_SERVICE:
            case HomeItem.TYPE_DOC_RECOMMEND:
            case HomeItem.TYPE_PLAN:
            case HomeItem.TYPE_HEALTH_NEWS:
                return R.layout.layout_text_recycleview;
            case HomeItem.TYPE_HOME_MENU:
                return R.layout.layout_home_menu;
            case HomeItem.TYPE_ORG:
                return R.layout.layout_collect_org;
            case HomeItem.TYPE_RECOMMEND:
                return R.layout.layout_home_recommend;
            default:
                return super.getItemLayoutRes(viewType);
        }
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case HomeItem.TYPE_SPECIAL_DEPT:
                // First bind only: take the inner list, give it a vertical layout manager and set
                // its title; later binds skip this block.
                if (specialDeptList == null) {
                    specialDeptList = (RecyclerView) holder.getView(R.id.recycle_item);
                    specialDeptList.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
                    holder.setTextRes(R.id.tv_list_title, R.string.special_dept);
                }
                // Attached on every bind, so an adapter supplied before the row existed still
                // shows once the row is bound.
                if (specialDeptAdapter != null) {
                    specialDeptList.setAdapter(specialDeptAdapter);
                }
                break;
            case HomeItem.TYPE_SIGN:
                // The whole row is the click target.
                ViewClickUtil.setOnClickListener(holder.getItemView(), clickListener);
                break;
            case HomeItem.TYPE_SERVICE:
                // Same one-time setup as the special department list, plus the header bar, a
                // divider and the "more" link wired to the shared listener.
                if (serviceList == null) {
                    holder.setVisible(R.id.re_title, true);
                    serviceList = (RecyclerView) holder.getView(R.id.recycle_item);
                    if (!addedDecorations.contains(HomeItem.TYPE_SERVICE)) {
                        serviceList.addItemDecoration(new DividerItemDecoration(R.color.line,
                                ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_16));
                        addedDecorations.add(HomeItem.TYPE_SERVICE);
                    }
                    serviceList.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
                    holder.setTextRes(R.id.tv_list_title, R.string.specialservice);
                    holder.setOnClickListener(R.id.tv_more, clickListener);
                }
                if (serviceAdapter != null) {
                    serviceList.setAdapter(serviceAdapter);
                }
                break;
            case HomeItem.TYPE_DOC_RECOMMEND:
                // Like the service list, but with a white background and the "more" link forced
                // visible.
                if (hotDoctorList == null) {
                    holder.setVisible(R.id.re_title, true);
                    holder.setVisible(R.id.tv_more, true);
                    hotDoctorList = (RecyclerView) holder.getView(R.id.recycle_item);
                    hotDoctorList.setBackgroundResource(R.color.white);
                    LinearLayoutManager llm = new LinearLayoutManager(ISATApplication.getInstance());
                    llm.setOrientation(RecyclerView.VERTICAL);
                    if (!addedDecorations.contains(HomeItem.TYPE_DOC_RECOMMEND)) {
                        hotDoctorList.addItemDecoration(new DividerItemDecoration(R.color.line,
                                ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_16));
                        addedDecorations.add(HomeItem.TYPE_DOC_RECOMMEND);
                    }
                    hotDoctorList.setLayoutManager(llm);
                    holder.setTextRes(R.id.tv_list_title, R.string.hot_doctor);
                    holder.setOnClickListener(R.id.tv_more, clickListener);
                }
                if (doctorAdapter != null) {
                    hotDoctorList.setAdapter(doctorAdapter);
                }
                break;
            case HomeItem.TYPE_HOME_MENU:
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_mine_health), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_mine_family), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_inquiry), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_family_doctor), clickListener);
                break;
            case HomeItem.TYPE_ORG:
                // On first bind the pager height is set to bannerHeight, up to three pages on each
                // side stay loaded, and pages are spaced 14 dp apart.
                if (bannerPager == null) {
                    bannerPager = (ViewPager) holder.getView(R.id.viewpager);
                    bannerPager.getLayoutParams().height = bannerHeight;
                    bannerPager.setOffscreenPageLimit(3);
                    bannerPager.setPageMargin(DensityUtil.dpToPx(ISATApplication.getInstance(), 14f));
                    bannerIndicator = (Indicator) holder.getView(R.id.indicator);
                }
                // Nothing is shown in the banner until setBannerAdapter supplies pages.
                if (bannerAdapter != null) {
                    bindBanner();
                }
                break;
            case HomeItem.TYPE_RECOMMEND:
                ViewClickUtil.setOnClickListener(holder.getView(R.id.rl_doctors), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.rl_news), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_close_hospital), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.rl_prize), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.rl_clinic), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.rl_packet), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_pharmacy), clickListener);
                ViewClickUtil.setOnClickListener(holder.getView(R.id.tv_health), clickListener);
                // Re-read on every bind. The stored location is written only when non-empty, so a
                // null or empty value leaves the text from the layout.
                locationView = (TextView) holder.getView(R.id.tv_location);
                if (!TextUtils.isEmpty(location)) {
                    locationView.setText(location);
                }
                break;
            case HomeItem.TYPE_PLAN:
                // Same one-time setup as the service list, with the narrower divider_10 inset.
                if (healthPlanList == null) {
                    holder.setVisible(R.id.re_title, true);
                    healthPlanList = (RecyclerView) holder.getView(R.id.recycle_item);
                    if (!addedDecorations.contains(HomeItem.TYPE_PLAN)) {
                        healthPlanList.addItemDecoration(new DividerItemDecoration(R.color.line,
                                ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_10));
                        addedDecorations.add(HomeItem.TYPE_PLAN);
                    }
                    healthPlanList.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
                    holder.setTextRes(R.id.tv_list_title, R.string.health_plan);
                    holder.setOnClickListener(R.id.tv_more, clickListener);
                }
                if (healthPlanAdapter != null) {
                    healthPlanList.setAdapter(healthPlanAdapter);
                }
                break;
            case HomeItem.TYPE_HEALTH_NEWS:
                if (hotNewsList == null) {
                    holder.setVisible(R.id.re_title, true);
                    hotNewsList = (RecyclerView) holder.getView(R.id.recycle_item);
                    if (!addedDecorations.contains(HomeItem.TYPE_HEALTH_NEWS)) {
                        hotNewsList.addItemDecoration(new DividerItemDecoration(R.color.line,
                                ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_10));
                        addedDecorations.add(HomeItem.TYPE_HEALTH_NEWS);
                    }
                    hotNewsList.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
                    holder.setTextRes(R.id.tv_list_title, R.string.hot_news);
                    holder.setOnClickListener(R.id.tv_more, clickListener);
                }
                if (newsAdapter != null) {
                    hotNewsList.setAdapter(newsAdapter);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return homeItems == null ? 0 : homeItems.size();
    }

    @Override
    public int getLayoutRes() {
        // Layouts are chosen per view type in getItemLayoutRes, so this single-layout hook returns
        // 0.
        return 0;
    }

    /**
     * Kept by reference, so later section inserts and removals also change the caller's list.
     */
    public void setItems(List<HomeItem> items) {
        homeItems = items;
        notifyDataSetChanged();
    }

    /**
     * Assumes bannerPager and bannerIndicator are set. With more than two pages the pager opens on
     * the second one, so 3 pages start at index 1. With a single page the indicator is hidden but
     * keeps its space, since INVISIBLE rather than GONE is used.
     */
    private void bindBanner() {
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        if (bannerAdapter.getCount() > 2) {
            bannerPager.setCurrentItem(1);
        }
        bannerIndicator.setVisibility(bannerAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    public HomeItem getItem(int position) {
        return homeItems.get(position);
    }

    /**
     * An empty adapter removes the section of the given type, and a non-empty one adds it if
     * absent. Only TYPE_HEALTH_NEWS also keeps the adapter for the hot news list.
     */
    public void setNewsAdapter(NewsListAdapter newsAdapter, int type) {
        // The adapter's item count decides the branch. With zero items the section row is dropped,
        // and the list refreshes only if a row was actually removed.
        if (newsAdapter.getItemCount() == 0) {
            if (removeSection(type)) {
                notifyDataSetChanged();
            }
        } else {
            // Only the health news type has an inner list here. For any other type the adapter is
            // not kept, and only the section row is added.
            if (type == HomeItem.TYPE_HEALTH_NEWS) {
                this.newsAdapter = newsAdapter;
                if (hotNewsList != null) {
                    hotNewsList.setAdapter(newsAdapter);
                }
            }
            // Adding the row and sorting puts the section in the place HomeItem's ordering
            // defines; if the row already exists nothing is added and no refresh happens.
            if (!hasSection(type)) {
                homeItems.add(new HomeItem(type));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes only the first row of that type. Returning right after the removal means the
     * iteration never continues over the modified list. Returns false for a null or empty list.
     */
    private boolean removeSection(int type) {
        if (homeItems != null && homeItems.size() > 0) {
            for (HomeItem item : homeItems) {
                if (item.type == type) {
                    homeItems.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan over the rows; false for a null or empty list.
     */
    private boolean hasSection(int type) {
        if (homeItems != null && homeItems.size() > 0) {
            for (HomeItem item : homeItems) {
                if (item.type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hot doctor section (TYPE_DOC_RECOMMEND), same pattern as setNewsAdapter. An empty adapter
     * hides the section. A non-empty one is attached now if the list is already bound, and the
     * section is added if absent.
     */
    public void setDoctorAdapter(DoctorAdapter doctorAdapter) {
        // An empty adapter is not stored, so any adapter kept earlier stays in the field.
        if (doctorAdapter.getItemCount() == 0) {
            if (removeSection(HomeItem.TYPE_DOC_RECOMMEND)) {
                notifyDataSetChanged();
            }
        } else {
            this.doctorAdapter = doctorAdapter;
            if (hotDoctorList != null) {
                hotDoctorList.setAdapter(doctorAdapter);
            }
            if (!hasSection(HomeItem.TYPE_DOC_RECOMMEND)) {
                homeItems.add(new HomeItem(HomeItem.TYPE_DOC_RECOMMEND));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Health plan section (TYPE_PLAN), same pattern as setDoctorAdapter.
     */
    public void setHealthPlanAdapter(PlanAdapter healthPlanAdapter) {
        if (healthPlanAdapter.getItemCount() == 0) {
            if (removeSection(HomeItem.TYPE_PLAN)) {
                notifyDataSetChanged();
            }
        } else {
            this.healthPlanAdapter = healthPlanAdapter;
            if (healthPlanList != null) {
                healthPlanList.setAdapter(healthPlanAdapter);
            }
            if (!hasSection(HomeItem.TYPE_PLAN)) {
                homeItems.add(new HomeItem(HomeItem.TYPE_PLAN));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Banner section (TYPE_ORG); a PagerAdapter reports its size through getCount, not
     * getItemCount.
     */
    public void setBannerAdapter(OrgBannerAdapter bannerAdapter) {
        // Zero pages removes the banner row. Otherwise bindBanner runs at once if the pager was
        // already captured, and if not, on the next TYPE_ORG bind.
        if (bannerAdapter.getCount() == 0) {
            if (removeSection(HomeItem.TYPE_ORG)) {
                notifyDataSetChanged();
            }
        } else {
            this.bannerAdapter = bannerAdapter;
            if (bannerPager != null) {
                bindBanner();
            }
            if (!hasSection(HomeItem.TYPE_ORG)) {
                homeItems.add(new HomeItem(HomeItem.TYPE_ORG));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Special department section (TYPE_SPECIAL_DEPT), same pattern as setDoctorAdapter.
     */
    public void setSpecialDeptAdapter(OrgGroupAdapter specialDeptAdapter) {
        if (specialDeptAdapter.getItemCount() == 0) {
            if (removeSection(HomeItem.TYPE_SPECIAL_DEPT)) {
                notifyDataSetChanged();
            }
        } else {
            this.specialDeptAdapter = specialDeptAdapter;
            if (specialDeptList != null) {
                specialDeptList.setAdapter(specialDeptAdapter);
            }
            if (!hasSection(HomeItem.TYPE_SPECIAL_DEPT)) {
                homeItems.add(new HomeItem(HomeItem.TYPE_SPECIAL_DEPT));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Service section (TYPE_SERVICE), same pattern as setDoctorAdapter.
     */
    public void setServiceAdapter(SpecialPacketAdapter serviceAdapter) {
        if (serviceAdapter.getItemCount() == 0) {
            if (removeSection(HomeItem.TYPE_SERVICE)) {
                notifyDataSetChanged();
            }
        } else {
            this.serviceAdapter = serviceAdapter;
            if (serviceList != null) {
                serviceList.setAdapter(serviceAdapter);
            }
            if (!hasSection(HomeItem.TYPE_SERVICE)) {
                homeItems.add(new HomeItem(HomeItem.TYPE_SERVICE));
                Collections.sort(homeItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Works in either order. Before the recommend row is bound, the value waits in the field;
     * after that, the cached view is updated at once, even with an empty value.
     */
    public void setLocation(String location) {
        this.location = location;
        if (locationView != null) {
            locationView.setText(location);
        }
    }
}
