/*
 * Holds the current department, disease, city and sort choices in fields that setup seeds and the
 * getters expose. Each time a tab opens, its list panel is rebuilt from the presenter's cached
 * lists. setup fills blank labels from string resources. When parentId is 0 it starts loading
 * department or disease lists plus areas; otherwise it loads only the departments under parentId.
 * The panels share the leftAdapter and rightAdapter fields. Views are bound in onFinishInflate, so
 * the click, touch and hide paths need the view inflated from XML first, while refreshView can
 * also run before that.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AreaEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DoctorListEvent;
import com.valdeza.ehealth.event.SickListEvent;
import com.valdeza.ehealth.model.entity.Area;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FilterAdapter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FilterPresenter;
import com.valdeza.ehealth.util.DictUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter bar with department, disease, city and sort tabs. Each tab opens a drop-down panel in
 * contentLayout, and every committed choice posts a DoctorListEvent. FilterPresenter loads the
 * lists and reports back through onSuccess.
 */
public class FilterChooser extends LinearLayout implements View.OnClickListener, View.OnTouchListener,EventCallback {
    /**
     * Created in setup with this view as its callback; its deptList and areas fields and its
     * filter getters feed every panel.
     */
    FilterPresenter dataLoader;
    /**
     * Not used here except to be copied into every DoctorListEvent.
     */
    BasePresenter presenter;
    /**
     * Values 3 and 4 hide the sort tab and the department divider in refreshView.
     */
    public long filterType;

    LinearLayout contentLayout;
    RelativeLayout departRelative;
    TextView departText;
    View departLine;
    RelativeLayout sortRelative;
    TextView sortText;
    RelativeLayout cityRelative;
    TextView cityText;
    View areaLine;
    RelativeLayout diseaseRelative;
    TextView diseaseText;
    View diseaseLine;

    /**
     * Reassigned each time a department, city or disease panel is built, so they belong to the
     * most recent panel.
     */
    FilterAdapter leftAdapter;
    FilterAdapter rightAdapter;
    FilterAdapter middleAdapter;
    /**
     * Tab labels; setup replaces blank ones with resource defaults.
     */
    String cityName;
    String departName;
    String sortName;
    String serviceName;
    String diseaseName;

    /**
     * Committed ids. buildDepartView treats 0 as nothing to highlight in the right column.
     */
    long cityId;
    long dictId;
    long serviceType;
    /**
     * Non-zero limits the chooser to one organisation's departments and hides the city tab.
     */
    long parentId;
    Sick sick;//疾病
    Dict dict;//科室
    /**
     * Shows the disease tab in place of the department tab, and makes setup load diseases instead
     * of departments.
     */
    boolean diseaseMode;
    /**
     * Matches the 1-based ids from buildSortFilters, so 1 selects the first sort entry.
     */
    int sortType = 1;

    public FilterChooser(Context context) {
        super(context);
    }

    public FilterChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * depart and sick may be null, which leaves the all-department and all-disease labels. Data
     * loads start here, and their results arrive later through onSuccess.
     */
    public void setup(long filterType, Dict depart, long parentId, long serviceType, String serviceName,Sick sick,boolean diseaseMode, BasePresenter presenter) {
        this.filterType = filterType;
        if(sick != null)
            diseaseName = sick.getName();
        this.presenter = presenter;
        this.sick = sick;
        this.diseaseMode = diseaseMode;
        this.dict = depart;
        if (depart != null) {
            dictId = depart.dictId;
            departName = depart.dictName;
        }
        this.parentId = parentId;
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        cityName = ISATApplication.getInstance().getCity();
        // A missing or non-numeric area code throws, the exception is swallowed, and cityId keeps
        // its previous value (0 on a first call).
        try {
            cityId = Long.valueOf(ISATApplication.getInstance().getAdCode());
        } catch (Exception e) {

        }

        // Replaced on each call, so lists held by an earlier presenter are dropped.
        dataLoader = new FilterPresenter(this);
        // Only blank labels get defaults, so a sortName picked earlier in the sort panel is kept.
        if (TextUtils.isEmpty(departName))
            departName = getResources().getString(R.string.all_depart);
        if (TextUtils.isEmpty(sortName))
            sortName = getResources().getString(R.string.default_sort);
        if (TextUtils.isEmpty(this.serviceName))
            this.serviceName = getResources().getString(R.string.default_service);
        if (TextUtils.isEmpty(cityName))
            cityName = getResources().getString(R.string.all_country);
        if (TextUtils.isEmpty(diseaseName))
            diseaseName = getResources().getString(R.string.all_disease);
        // With no parent organisation, load the full department or disease tree and the area list;
        // otherwise load only departments under parentId, and the city tab stays hidden.
        if (parentId == 0) {
            if(diseaseMode)
                dataLoader.loadSicks();
            else
                dataLoader.loadDicts(1005L);
            dataLoader.loadAreas();
        } else
            dataLoader.loadOrgDepts(parentId);
        // Labels show now, even while the lists are still loading.
        refreshView();
    }

    /**
     * 发送事件
     */
    private void sendEvent() {
        // Labels refresh before the panel closes. The event carries no filter values; they stay in
        // this view's fields.
        refreshView();
        hideContent();
        DoctorListEvent event = new DoctorListEvent();
        event.presenter = presenter;
        event.eventType = 1002;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Touches that reach the bar itself close an open panel through onTouch.
        setOnTouchListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.doctor_filter_content);
        departRelative = (RelativeLayout) findViewById(R.id.re_depart);
        departText = (TextView) findViewById(R.id.tv_department);
        departLine = findViewById(R.id.line_depart);
        sortRelative = (RelativeLayout) findViewById(R.id.re_sort);
        sortText = (TextView) findViewById(R.id.tv_sort);
        cityRelative = (RelativeLayout) findViewById(R.id.re_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        areaLine = findViewById(R.id.line_area);
        diseaseRelative = (RelativeLayout) findViewById(R.id.re_disease);
        diseaseText = (TextView) findViewById(R.id.tv_disease);
        diseaseLine = findViewById(R.id.line_disease);
        cityRelative.setOnClickListener(this);
        diseaseRelative.setOnClickListener(this);
        departRelative.setOnClickListener(this);
        sortRelative.setOnClickListener(this);

        // Start collapsed, showing any labels setup has already stored.
        hideContent();
        refreshView();
    }

    /**
     * 收起筛选内容
     */
    public void hideContent() {
        // Clearing the selected state matters because onClick treats a selected tab as open and
        // collapses it instead of rebuilding.
        cityRelative.setSelected(false);
        departRelative.setSelected(false);
        sortRelative.setSelected(false);
        diseaseRelative.setSelected(false);
        contentLayout.setVisibility(GONE);
        // The panel is rebuilt from scratch on the next tab click.
        contentLayout.removeAllViews();
    }

    /**
     * 刷新标题文字与可见性
     */
    public void refreshView() {
        // Each view is null-checked so that setup can call this before onFinishInflate has bound
        // the views.
        if (cityText != null)
            cityText.setText(cityName);
        if (departText != null)
            departText.setText(departName);
        if (sortText != null)
            sortText.setText(sortName);
        if (diseaseText != null)
            diseaseText.setText(diseaseName);
        // The city tab and its divider appear only when no parent organisation is set.
        if (cityRelative != null){
            cityRelative.setVisibility(parentId == 0 ? VISIBLE :GONE);
        }
        if (areaLine != null)
            areaLine.setVisibility(parentId == 0 ? VISIBLE :GONE);
        if (diseaseRelative != null)
            diseaseRelative.setVisibility(diseaseMode ? VISIBLE : GONE);
        if (diseaseLine != null)
            diseaseLine.setVisibility(diseaseMode ? VISIBLE : GONE);
        if (departRelative != null)
            departRelative.setVisibility(diseaseMode ? GONE : VISIBLE);
        boolean isActive = filterType == 3 ||
                filterType == 4;//这两种类型隐藏科室分隔线和排序
        if (departLine != null)
            departLine.setVisibility(diseaseMode || isActive ? GONE : VISIBLE);
        if (sortRelative != null)
            sortRelative.setVisibility(isActive ? GONE : VISIBLE);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // isShown is false while the panel is GONE, so touches pass on when nothing is open;
        // returning true consumes the touch that closes the panel.
        if (contentLayout.isShown()) {
            hideContent();
            return true;
        } else
            return false;
    }

    public void onClick(View v) {
        // A second tap on the tab that is already open closes its panel.
        boolean selected = v.isSelected();
        if (selected) {
            hideContent();
            return;
        }
        contentLayout.removeAllViews();
        View resultView = null;
        switch (v.getId()) {

            case R.id.re_depart://科室
                // The department panel opens at the top-level ancestor of the current dictId, so
                // that ancestor's children show on the right.
                resultView = buildDepartView(DictUtil.findTopLevelDict(dataLoader.deptList, dictId));
                setSelectedStates(false, false, true, false, false);

                break;
            case R.id.re_city:
                // The same two-column panel serves areas, opened at the parent of the current
                // city.
                resultView = buildDepartView(Area.getUpArea(dataLoader.areas, cityId));
                setSelectedStates(true, false, false, false, false);
                break;
            case R.id.re_disease:
                // Inflated against the container for its layout params but not attached; it is
                // added below like the other panels.
                resultView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sick_filter, contentLayout, false);
                initThreeRecycleView(resultView);
                setSelectedStates(false, true, false, false, false);

                break;
            case R.id.re_sort:
                // The sort panel is a single list, built in code on each open.
                final RecyclerView recyclerView = new RecyclerView(getContext());
                LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(params);
                recyclerView.setLayoutManager(createLayoutManager());
                final FilterAdapter sortAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
                List<Filter> sorts = buildSortFilters();
                // Sort ids start at 1, so the index is one less: sortType 2 highlights position 1.
                sortAdapter.selectedIndex = sortType - 1;
                sortAdapter.setFilters(sorts);
                sortAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                        Filter filter = sortAdapter.getFilter(position);
                        // The filter id is the 1-based sort number from buildSortFilters.
                        sortType = (int) filter.getId();
                        sortName = filter.getName();
                        sendEvent();
                    }
                });
                recyclerView.setAdapter(sortAdapter);
                setSelectedStates(false, false, false, false, true);

                resultView = recyclerView;
                break;
        }
        // An unknown id builds nothing, leaving the panel emptied with its visibility unchanged.
        if (resultView != null) {
            contentLayout.addView(resultView);
            contentLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills the disease panel: left holds top-level departments, middle their sub-departments,
     * right the diseases of the chosen sub-department. Only a right-hand pick commits a choice;
     * left and middle clicks just refill the columns to their right. A stored dict is replayed
     * through the same listeners to reopen the last path.
     */
    private void initThreeRecycleView(View resultView) {
        final RecyclerView recyclerLeft = (RecyclerView) resultView.findViewById(R.id.recycler_left);
        final RecyclerView recyclerMiddle = (RecyclerView) resultView.findViewById(R.id.recycler_middle);
        final RecyclerView recyclerRight = (RecyclerView) resultView.findViewById(R.id.recycler_right);
        recyclerLeft.setLayoutManager(createLayoutManager());
        recyclerMiddle.setLayoutManager(createLayoutManager());
        recyclerRight.setLayoutManager(createLayoutManager());
        // New adapters each time, so a rebuild from onSuccess starts with fresh lists and
        // selections.
        leftAdapter = new FilterAdapter(false, R.drawable.list_common_selector);
        middleAdapter = new FilterAdapter(false, R.drawable.list_gray_white_selector);
        rightAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
        //一级
        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                leftAdapter.selectedIndex = position;
                Filter topFilter = leftAdapter.getFilter(position);
                leftAdapter.notifyDataSetChanged();
                recyclerLeft.getLayoutManager().scrollToPosition(position);
                LayoutParams rightParams = (LayoutParams) recyclerRight.getLayoutParams();
                // Id 0 is the all-diseases entry: the middle column hides, and the right column's
                // weight goes from 1 to 2 to take its space, listing diseases for department 0 and
                // sub-department 0.
                if (topFilter.getId() == 0) {//全部疾病
                    recyclerMiddle.setVisibility(GONE);
                    rightParams.weight = 2;
                    rightAdapter.selectedIndex = -1;
                    rightAdapter.setFilters(dataLoader.getSicksByDept(0, 0));
                    //需要手动重置右侧数据
                    recyclerRight.getLayoutManager().scrollToPosition(0);
                } else {
                    // A real department shows its sub-departments, and the right column is emptied
                    // until one of them is chosen.
                    recyclerMiddle.setVisibility(VISIBLE);
                    rightParams.weight = 1;
                    List<Filter> dictList = dataLoader.getFiltersFor(topFilter,false);
                    middleAdapter.selectedIndex = -1;
                    middleAdapter.setFilters(dictList);
                    recyclerMiddle.getLayoutManager().scrollToPosition(0);
                    rightAdapter.setFilters((List<Filter>) null);
                }
            }
        });
        //二级
        middleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Filter dept = middleAdapter.getFilter(position);
                // Middle items are cast to Dict, and the choice is kept in dict so a rebuild of
                // this panel can reopen it.
                dict = (Dict) dept;
                middleAdapter.selectedIndex = position;
                middleAdapter.notifyDataSetChanged();
                recyclerMiddle.getLayoutManager().scrollToPosition(position);
                rightAdapter.selectedIndex = -1;
                // Diseases are looked up by both the parent id and the sub-department id.
                rightAdapter.setFilters(dataLoader.getSicksByDept(dict.upId, dict.dictId));
                recyclerRight.getLayoutManager().scrollToPosition(0);

            }
        });
        // Must be filled before the preselection below searches this adapter by id.
        leftAdapter.setFilters(dataLoader.getDeptFilters(0));//设置初始化数据
        //三级
        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Filter item = rightAdapter.getFilter(position);
                // Right-hand items are cast to Sick; sick and diseaseName become the committed
                // choice that getDiseaseId reports.
                sick =(Sick) item;
                diseaseName = item.getName();
                sendEvent();
            }
        });
        recyclerLeft.setAdapter(leftAdapter);
        recyclerMiddle.setAdapter(middleAdapter);
        // The left and middle adapters are attached first so the replayed clicks can notify them,
        // while the right adapter is attached only after its selectedIndex is set.
        if(dict != null) {//疾病预先选择
            int leftIndex = leftAdapter.indexOfId(dict.upId);
            // Only positions above 0 are replayed. The replay fills the middle column, which the
            // next lookup then searches.
            if(leftIndex > 0) {
                leftAdapter.itemClickListener.onItemClick(null, null, leftIndex);
                recyclerLeft.getLayoutManager().scrollToPosition(leftIndex);
            }
            int middleindex = middleAdapter.indexOfId(dict.dictId);
            if(middleindex >= 0) {
                // Replaying the middle click fills the right column with that sub-department's
                // diseases and sets dict to the same item again.
                middleAdapter.itemClickListener.onItemClick(null, null,middleindex);
                recyclerMiddle.getLayoutManager().scrollToPosition(middleindex);
            }
            if (sick != null) {
                // The stored disease is only highlighted; no event is sent.
                int rightIndex = rightAdapter.indexOfId(sick.diseaseId);
                rightAdapter.selectedIndex = rightIndex;
                recyclerRight.getLayoutManager().scrollToPosition(rightIndex);
            }
        }
        recyclerRight.setAdapter(rightAdapter);
    }

    /**
     * Compares the configured service ids with serviceType as strings. If serviceType matches the
     * third id it returns 2; with no match it returns 0, the first entry.
     */
    private int getSelectPositionById() {
        int[] idArr = getResources().getIntArray(R.array.service_type_id);
        for (int i = 0; i < idArr.length; i++) {
            if ((String.valueOf(idArr[i])).equals(serviceType + ""))
                return i;
        }
        return 0;
    }

    /**
     * Each sort label becomes a Dict with id position+1, so ids run 1..n in resource order.
     */
    private List<Filter> buildSortFilters() {
        String[] sortArr = getResources().getStringArray(R.array.recommend_type);
        List<Filter> filterList = new ArrayList<Filter>();
        for (int i = 0; i < sortArr.length; i++) {
            String str = sortArr[i];
            Dict dept = new Dict();
            dept.dictId = i + 1;
            dept.dictName = str;
            filterList.add(dept);
        }
        return filterList;
    }

    /**
     * Each RecyclerView needs its own LayoutManager instance, since one manager cannot be attached
     * to two lists.
     */
    public LinearLayoutManager createLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    /**
     * Two-column panel shared by departments and areas, chosen by the runtime type of topLevel,
     * which must not be null. It replaces the leftAdapter and rightAdapter fields, so onSuccess
     * refreshes whichever panel was built last.
     */
    private View buildDepartView(Filter topLevel) {
        View deptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_depart_filter, contentLayout, false);
        final RecyclerView recyclerLeft = (RecyclerView) deptView.findViewById(R.id.recycler_left);
        final RecyclerView recyclerRight = (RecyclerView) deptView.findViewById(R.id.recycler_right);
        recyclerLeft.setLayoutManager(createLayoutManager());
        recyclerRight.setLayoutManager(createLayoutManager());
        leftAdapter = new FilterAdapter(false, R.drawable.list_gray_white_selector);
        rightAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
        // A left click either opens the item's children on the right or commits the item itself.
        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                leftAdapter.selectedIndex = position;
                Filter topFilter = leftAdapter.getFilter(position);
                List<Filter> filters = dataLoader.getFilters(topFilter);
                // A Sick always opens the right column; otherwise position 0, or an item with no
                // children, goes to the else branch. Tapping position 0 commits that entry at
                // once, while a department with three sub-departments lists them on the right.
                if ((topFilter instanceof Sick) || position != 0 && filters != null && filters.size() != 0) {
                    rightAdapter.selectedIndex = -1;
                    rightAdapter.setFilters(filters);

                } else {
                    // A null view means the click was replayed by code below, which updates the
                    // fields but sends no event.
                    if (topFilter instanceof Dict) {
                        dictId = topFilter.getId();
                        departName = topFilter.getName();
                        if(view != null)//手动点击
                            sendEvent();
                    } else if (topFilter instanceof Area) {
                        cityId = topFilter.getId();
                        cityName = topFilter.getName();
                        if(view != null)
                            sendEvent();
                    }
                }
                leftAdapter.notifyDataSetChanged();
                recyclerLeft.getLayoutManager().scrollToPosition(position);
                recyclerRight.getLayoutManager().scrollToPosition(0);
            }
        });
        // The current committed id, used after the replay to highlight the matching right-hand
        // row; 0 skips the highlight.
        long topSelectedId = 0;
        if (topLevel instanceof Dict) {//科室
            topSelectedId = dictId;
            // Both panel types fill the left column with top-level entries, parent id 0.
            leftAdapter.setFilters(dataLoader.getDeptFilters(0));
        } else if (topLevel instanceof Area) {//地区
            topSelectedId = cityId;
            leftAdapter.setFilters(dataLoader.getAreaFilters(0));
        }
        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Filter item = rightAdapter.getFilter(position);

                // Only Dict and Area items update fields; any other type still sends the event
                // with the previous choice.
                if (item instanceof Dict) {
                    dictId = item.getId();
                    departName = item.getName();
                } else if (item instanceof Area) {
                    cityId = item.getId();
                    cityName = item.getName();
                }
                sendEvent();
            }
        });
        // topLevel decides which left row opens on entry. A row at position 0, or one not found,
        // is not replayed, so the right column stays empty.
        int leftIndex = leftAdapter.indexOfId(topLevel.getId());//指定第一次选中
        recyclerLeft.setAdapter(leftAdapter);
        if (leftIndex > 0)
            leftAdapter.itemClickListener.onItemClick(null, null, leftIndex);

        // The highlight is set before the right adapter is attached, so the first layout already
        // shows it.
        if (topSelectedId != 0) {
            int rightindex = rightAdapter.indexOfId(topSelectedId);
            rightAdapter.selectedIndex = rightindex;
            recyclerRight.getLayoutManager().scrollToPosition(rightindex);
        }

        recyclerRight.setAdapter(rightAdapter);
        return deptView;
    }

    /**
     * The argument order is area, disease, department, service, sort.
     */
    public void setSelectedStates(boolean areaActive, boolean diseaseActive, boolean departActive, boolean serviceActive, boolean sortActive) {
        cityRelative.setSelected(areaActive);
        diseaseRelative.setSelected(diseaseActive);
        departRelative.setSelected(departActive);
        sortRelative.setSelected(sortActive);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Area results refresh leftAdapter for whichever panel built it last, or do nothing if no
        // panel has been built.
        if (event instanceof AreaEvent) {
            if (leftAdapter != null)
                leftAdapter.setFilters(dataLoader.getAreaFilters(0));
        } else if(event instanceof SickListEvent) {
            // Disease results rebuild the columns only when the disease panel is currently open in
            // contentLayout.
            View view = contentLayout.findViewById(R.id.ll_sick);
            if(view != null)
                initThreeRecycleView(view);

        }else{
            // Any other result is treated as a department list.
            if (leftAdapter != null)
                leftAdapter.setFilters(dataLoader.getDeptFilters(0));
        }

    }

    /**
     * Failures change nothing; panels keep whatever lists were loaded before.
     */
    @Override
    public void onFailure(BaseEvent event) {

    }

    /**
     * 科室id
     * @return the department id
     */
    public long getDictId() {
        return dictId;
    }
    /**
     * 排序类型
     * @return the sort type
     */

    public int getSortType() {
        return sortType;
    }

    /**
     * 服务类型
     *
     * @return the service type
     */
    public long getServiceType() {
        return serviceType;
    }

    /**
     * @return the city id
     */
    public long getCityId() {
        return cityId;
    }

    /**
     * Returns 0 when no disease has been chosen or passed to setup.
     */
    public long getDiseaseId() {
        return sick != null ? sick.getId():0;
    }
}
