/*
 * Shows a family member's weight history as three average pie charts, a line chart and a swipeable
 * record list. The full list is requested with WeightPresenter.loadWeightList. When a
 * WeightListEvent succeeds, the records are filtered by the current period and stored in weights,
 * and refreshCharts redraws the charts and the list from that field. The week, month and all tabs
 * change the period and filter again. The curve and list tabs switch which view is visible. When
 * editable, a swipe menu deletes a record by its weightId. A matching HealthDelEvent then shows a
 * toast and reloads the list.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.event.WeightListEvent;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.ui.adapter.MeasureRecordAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.WeightPresenter;
import com.valdeza.ehealth.ui.widget.chart.WeightLineChart;
import com.valdeza.ehealth.ui.widget.chart.WeightPieChart;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 体重历史记录
 */
public class WeightHistoryFragment extends BaseFragment implements View.OnClickListener {

    TextView weekTab;
    TextView monthTab;
    TextView allTab;
    TextView curveTab;
    TextView listTab;
    WeightPieChart weightChart;
    WeightPieChart bmiChart;
    WeightPieChart fatChart;
    WeightLineChart lineChart;
    LinearLayout listLayout;

    MeasureRecordAdapter adapter;
    SwipeMenuRecyclerView recyclerView;

    /**
     * Starts as "week" to match the tab selected in initTabs, and is later replaced by the clicked
     * tab's view tag.
     */
    String period = "week";

    /**
     * Stays null until the first successful load; refreshCharts copies it into a new ArrayList,
     * which throws on null.
     */
    List<Weight> weights;
    long familyId;

    int selectedTabId = R.id.tv_curve;
    /**
     * Formats the chart labels with one decimal place.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return createWeightPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.weight_history);
    }

    /**
     * createWeightPresenter
     *
     * @return pre
     */
    public WeightPresenter createWeightPresenter() {
        return new WeightPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weight_history;
    }

    @Override
    public void initViews() {
        weekTab = (TextView) rootView.findViewById(R.id.tv_week);
        monthTab = (TextView) rootView.findViewById(R.id.tv_month);
        allTab = (TextView) rootView.findViewById(R.id.tv_all);
        curveTab = (TextView) rootView.findViewById(R.id.tv_curve);
        listTab = (TextView) rootView.findViewById(R.id.tv_list);
        lineChart = (WeightLineChart) rootView.findViewById(R.id.linChart);
        listLayout = (LinearLayout) rootView.findViewById(R.id.lin_list);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler);
        adapter = new MeasureRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        weightChart = (WeightPieChart) rootView.findViewById(R.id.weight_chart);
        bmiChart = (WeightPieChart) rootView.findViewById(R.id.bmi_chart);
        fatChart = (WeightPieChart) rootView.findViewById(R.id.fat_chart);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);
        allTab.setOnClickListener(tabClickListener);
        curveTab.setOnClickListener(this);
        listTab.setOnClickListener(this);
        // The swipe menu and its delete handler are only installed when editable, so read-only
        // views have no way to delete.
        if (editable) {//如果有编辑权限
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    menuBridge.closeMenu(); // 关闭被点击的菜单。
                    int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                    // The swiped row's position indexes the adapter's items, which refreshCharts
                    // fills from weights; the list only changes after a successful HealthDelEvent.
                    Weight weight = (Weight) adapter.getItem(adapterPosition);
                    ((WeightPresenter) presenter).deleteHealthData(weight.weightId);
                }
            });
        }
        recyclerView.setAdapter(adapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Marks the week and list tabs as selected; the visibility of the list and the curve
        // changes only in onClick.
        initTabs();
        fetchWeightData();
    }

    private void initTabs() {
        weekTab.setSelected(true);
        listTab.setSelected(true);
    }

    private void fetchWeightData() {
        ((WeightPresenter) presenter).loadWeightList(familyId);
    }

    /**
     * Index 0 of the averages feeds the weight chart, index 1 the BMI chart with its category, and
     * index 2 the fat chart with a "%" suffix and its category.
     */
    private void refreshCharts() {
        float[] values = ((WeightPresenter) presenter).averageWeights(weights);
        weightChart.setLabels(decimalFormat.format(values[0]), "");
        bmiChart.setLabels(decimalFormat.format(values[1]), HealthUtil.getBmiCategory(values[1]));
        fatChart.setLabels(decimalFormat.format(values[2]) + "%", HealthUtil.getBmiCategoryForGender(values[2]));
        lineChart.setList(((WeightPresenter) presenter).groupWeightByDate(weights));
        // The adapter gets its own list copy, typed as Object.
        adapter.setItems(new ArrayList<Object>(weights));
    }

    @Override
    public void onClick(View v) {
        // Selects only the tapped one of curve and list, shows its view, hides the other, and
        // redraws if data is already loaded.
        listTab.setSelected(v == listTab);
        curveTab.setSelected(v == curveTab);
        selectedTabId = v.getId();
        listLayout.setVisibility(selectedTabId == R.id.tv_list ? View.VISIBLE : View.GONE);
        lineChart.setVisibility(selectedTabId == R.id.tv_curve ? View.VISIBLE : View.GONE);
        if (weights != null) {
            refreshCharts();
        }
    }

    @Subscribe
    public void onEvent(WeightListEvent event) {
        switch (event.eventType) {
            case 1000:
                // filterWeights receives only the period, not the event's data.
                weights = ((WeightPresenter) presenter).filterWeights(period);
                refreshCharts();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(HealthDelEvent event) {
        // Delete events that carry another presenter instance are ignored.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                // Reloads from the presenter so the charts and the list drop the deleted record.
                fetchWeightData();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Week, month and all tabs: ensureWeightsLoaded runs first, then the selection and period are
     * updated and the charts are refiltered right away.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WeightPresenter) presenter).ensureWeightsLoaded(familyId);
            weekTab.setSelected(v == weekTab);
            monthTab.setSelected(v == monthTab);
            allTab.setSelected(v == allTab);
            // The period string is read from the clicked tab's tag, not from its text.
            period = (String) v.getTag();
            weights = ((WeightPresenter) presenter).filterWeights(period);
            refreshCharts();
        }
    };

    /**
     * 侧拉菜单
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Builds one 80dp-wide, full-height delete item for the right side of each row.
            SwipeMenuItem item = new SwipeMenuItem(getContext());
            // dp2px converts 80dp to pixels for the device density.
            item.setWidth(DensityUtil.dp2px(getContext(), 80f));
            item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            item.setTextSize(13);
            item.setText(R.string.delete);
            item.setBackgroundColorResource(R.color.purple);
            item.setTextColorResource(R.color.white);
            rightMenu.addMenuItem(item);
        }
    };
}
