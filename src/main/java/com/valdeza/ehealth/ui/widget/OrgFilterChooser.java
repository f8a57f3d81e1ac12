/*
 * Builds its tab bar and a hidden list panel in code, then does nothing until init() creates the
 * FilterPresenter with this view as its callback and starts loading areas and types. A tab click
 * rebuilds the panel with new RecyclerViews and FilterAdapters each time. A row choice writes
 * cityId/cityName or type/typeName, closes the panel and posts the event. The chosen values
 * outlive the panel. The adapters exist only while their panel is open, and onSuccess relies on
 * that to know which list to refresh.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.OrgListEvent;
import com.valdeza.ehealth.model.entity.Area;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FilterAdapter;
import com.valdeza.ehealth.ui.presenter.FilterPresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Filter bar of the organisation search with two tabs: area (province, then city; "all country"
 * is 0) and organisation type (the type dictionary 1009; "all" is 0). A tab opens its lists below
 * the bar; a committed choice closes them and posts OrgListEvent 1002, on which the list page
 * searches again with getCityId() and getType(). The area starts at the located city.
 */
public class OrgFilterChooser extends LinearLayout implements View.OnClickListener, EventCallback {
    /**
     * Passed to loadDicts in init; the type list built in showTypeList is read back from that load
     * through getAllDictFilters.
     */
    static final long ORG_TYPE_DICT = 1009L;

    /**
     * Null until init runs, and onClick ignores every tab click while it is null. It also holds
     * the loaded areas, read directly as dataLoader.areas in showAreaLists.
     */
    private FilterPresenter dataLoader;
    private TextView cityTab;
    private TextView typeTab;
    private LinearLayout contentLayout;
    /**
     * Non-null only while the area panel is open; hideContent sets all three adapters back to
     * null.
     */
    private FilterAdapter leftAdapter;
    private FilterAdapter rightAdapter;
    private FilterAdapter typeAdapter;

    /**
     * The current choice; it persists while the panel is closed and reopened, and the list page
     * reads it through getCityId and getType.
     */
    private long cityId;
    private String cityName;
    private long type;
    private String typeName;

    public OrgFilterChooser(Context context) {
        this(context, null);
    }

    public OrgFilterChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        // The bar height is 44dp converted to px, e.g. 132px at density 3.
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        cityTab = newTab(bar);
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The divider is at least 1px wide, so density 0.75 still gives 1px while density 3 gives
        // 3px.
        LayoutParams lineParams = new LayoutParams((int) Math.max(1, density), ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.topMargin = lineParams.bottomMargin = (int) (12 * density);
        bar.addView(line, lineParams);
        typeTab = newTab(bar);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setVisibility(GONE);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * density)));
    }

    private TextView newTab(LinearLayout bar) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(Color.parseColor("#333333"));
        tab.setSingleLine();
        tab.setOnClickListener(this);
        // Zero width with weight 1 makes the two tabs split the bar equally, and their clicks come
        // back to onClick here.
        bar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    /** Starts at the located city and loads the areas and organisation types. */
    public void init() {
        cityName = ISATApplication.getInstance().getCity();
        try {
            // Any parse failure of the ad code, including a missing one, falls back to 0.
            cityId = Long.valueOf(ISATApplication.getInstance().getAdCode());
        } catch (Exception e) {
            cityId = 0;
        }
        // An empty city name wins over a parsed code: city "" with code "110100" still ends as all
        // country with id 0.
        if (TextUtils.isEmpty(cityName)) {
            cityName = getResources().getString(R.string.all_country);
            cityId = 0;
        }
        // type keeps its default 0, so the tab text "all" matches it.
        typeName = getResources().getString(R.string.all);
        dataLoader = new FilterPresenter(this);
        dataLoader.loadAreas();
        dataLoader.loadDicts(ORG_TYPE_DICT);
        // Sets the tab texts right away; they do not wait for the loads to finish.
        refreshTabs();
    }

    public long getCityId() {
        return cityId;
    }

    public long getType() {
        return type;
    }

    private void refreshTabs() {
        cityTab.setText(cityName);
        typeTab.setText(typeName);
    }

    private RecyclerView newList(float weight) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each list is added to the panel by weight, so two lists of weight 1 take half of the
        // panel each.
        contentLayout.addView(list, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return list;
    }

    /**
     * Besides closing the panel, clearing the adapters stops a late onSuccess from filling lists
     * that are no longer shown.
     */
    public void hideContent() {
        cityTab.setSelected(false);
        typeTab.setSelected(false);
        contentLayout.removeAllViews();
        contentLayout.setVisibility(GONE);
        leftAdapter = rightAdapter = typeAdapter = null;
    }

    @Override
    public void onClick(View v) {
        if (dataLoader == null) {
            return;
        }
        // Read before hideContent, which clears the selection. Tapping the open tab therefore only
        // closes it, while tapping the other tab switches panels.
        boolean wasSelected = v.isSelected();
        hideContent();
        if (wasSelected) {
            return;
        }
        v.setSelected(true);
        if (v == cityTab) {
            showAreaLists();
        } else {
            showTypeList();
        }
        contentLayout.setVisibility(VISIBLE);
    }

    private void showAreaLists() {
        RecyclerView left = newList(1);
        final RecyclerView right = newList(1);
        leftAdapter = new FilterAdapter(false, R.drawable.list_gray_white_selector);
        rightAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
        leftAdapter.setFilters(dataLoader.getAreaFilters(0));
        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Highlights the tapped row before deciding whether it needs the city list.
                Filter top = leftAdapter.getFilter(position);
                List<Filter> cities = dataLoader.getFilters(top);
                leftAdapter.selectedIndex = position;
                leftAdapter.notifyDataSetChanged();
                // Row 0, or a province with no cities, is committed directly with its own id. Any
                // other province fills the right list instead.
                if (position != 0 && cities != null && cities.size() > 0) {
                    // This is -1 when the current city is not in the tapped province.
                    rightAdapter.selectedIndex = indexOf(cities, cityId);
                    rightAdapter.setFilters(cities);
                    right.scrollToPosition(0);
                } else {
                    commitArea(top.getId(), top.getName());
                }
            }
        });
        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Filter city = rightAdapter.getFilter(position);
                commitArea(city.getId(), city.getName());
            }
        });
        // Opens on the province of the current city.
        Area province = Area.getUpArea(dataLoader.areas, cityId);
        // Only a province found past row 0 pre-fills the city list. With cityId 0 the row 0 entry
        // is highlighted instead.
        int index = leftAdapter.indexOfId(province.getId());
        if (index > 0) {
            leftAdapter.selectedIndex = index;
            List<Filter> cities = dataLoader.getFilters(leftAdapter.getFilter(index));
            rightAdapter.selectedIndex = indexOf(cities, cityId);
            rightAdapter.setFilters(cities);
            left.scrollToPosition(index);
        } else if (cityId == 0) {
            leftAdapter.selectedIndex = 0;
        }
        // The adapters are attached after their selection and data are set.
        left.setAdapter(leftAdapter);
        right.setAdapter(rightAdapter);
    }

    /**
     * A linear search by id that returns -1 for a null list or when no row matches.
     */
    private static int indexOf(List<Filter> filters, long id) {
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void showTypeList() {
        RecyclerView list = newList(1);
        typeAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
        typeAdapter.setFilters(dataLoader.getAllDictFilters());
        // Marks the row of the current type, found through the presenter's dictionary index.
        typeAdapter.selectedIndex = dataLoader.findDictIndex(type);
        typeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Filter filter = typeAdapter.getFilter(position);
                // Row 0 always maps to type 0 whatever its id, so choosing it clears the type
                // filter.
                type = position == 0 ? 0 : filter.getId();
                typeName = filter.getName();
                commit();
            }
        });
        list.setAdapter(typeAdapter);
    }

    private void commitArea(long id, String name) {
        cityId = id;
        cityName = name;
        commit();
    }

    /**
     * Callers update the fields first, so a receiver of the event sees the new values through
     * getCityId and getType.
     */
    private void commit() {
        refreshTabs();
        hideContent();
        EventBus.getDefault().post(new OrgListEvent(1002));
    }

    /** Lists that arrive while their panel is open are shown at once. */
    @Override
    public void onSuccess(BaseEvent event) {
        // Runs for any success event and refreshes only the panel that is open; a closed panel
        // reads fresh data when it is next built.
        if (leftAdapter != null) {
            leftAdapter.setFilters(dataLoader.getAreaFilters(0));
        }
        if (typeAdapter != null) {
            typeAdapter.setFilters(dataLoader.getAllDictFilters());
            // The selection is recomputed because the list it indexes may have changed.
            typeAdapter.selectedIndex = dataLoader.findDictIndex(type);
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
    }
}
