/*
 * Blood pressure history for one family member, shown as a list or a line chart, with a week,
 * month or all range. loadData marks week and list as selected, shows zero counts and asks
 * BloodPressurePresenter to list the records. When a BloodPreListEvent of type 1000 arrives, the
 * records for the current range are read back from the presenter and refreshView recomputes the
 * pie chart, counts, line chart and list from them. Range buttons read their range from the view
 * tag and take the data directly from the presenter. When editable, rows can be swiped and
 * deleted; a HealthDelEvent from this same presenter then triggers a fresh list request.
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
import com.valdeza.ehealth.event.BloodPreListEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.ui.adapter.MeasureRecordAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.BloodPressurePresenter;
import com.valdeza.ehealth.ui.widget.chart.BloodPieChart;
import com.valdeza.ehealth.ui.widget.chart.BloodPressureLineChart;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * description： 血压历史记录
 */

public class BloodPressureHistoryFragment extends BaseFragment implements  View.OnClickListener {
    TextView weekView;
    TextView monthView;
    TextView allView;

    BloodPieChart pieChart;

    TextView countView;

    TextView normalCountView;

    TextView highCountView;

    TextView lowCountView;

    TextView curveTab;

    TextView listTab;

    LinearLayout listLayout;

    SwipeMenuRecyclerView recyclerView;

    MeasureRecordAdapter adapter;

    BloodPressureLineChart lineChart;



    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }


    /**
     * Starts as "week" to match the week button that showDefaultStats selects. The list event
     * handler uses this value until a range button replaces it with its tag.
     */
    String range = "week";
    /**
     * Starts as the list tab id; onClick replaces it with the clicked tab's id and uses it to
     * decide whether the list or the line chart is visible.
     */
    int tabId = R.id.tv_list;

    /**
     * Null until the first list event or range click; the tab click handler checks it before
     * calling refreshView.
     */
    List<BloodPressure> list;

    long familyId;
    boolean editable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments() ;
        if(null != bundle) {
            familyId = bundle.getLong("familyId");
            editable = bundle.getBoolean("editable", editable);

        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.blood_pressure_history);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_history;
    }


    public BloodPressurePresenter newPresenter() {
        return new BloodPressurePresenter();
    }

    @Override
    public void initViews() {
        weekView = (TextView) rootView.findViewById(R.id.tv_week);
        monthView = (TextView) rootView.findViewById(R.id.tv_month);
        allView = (TextView) rootView.findViewById(R.id.tv_all);
        pieChart = (BloodPieChart) rootView.findViewById(R.id.pieChart);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        normalCountView = (TextView) rootView.findViewById(R.id.tv_normal_count);
        highCountView = (TextView) rootView.findViewById(R.id.tv_unnormal_high_count);
        lowCountView = (TextView) rootView.findViewById(R.id.tv_unnormal_low_count);
        curveTab = (TextView) rootView.findViewById(R.id.tv_curve);
        listTab = (TextView) rootView.findViewById(R.id.tv_list);
        listLayout = (LinearLayout) rootView.findViewById(R.id.lin_list);

        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler);
        adapter = new MeasureRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping a row opens its report with the record and familyId, without the "showMenu" flag
        // that the dashboard's report button sets.
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                BloodPressure forth = (BloodPressure) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("bloodPressure", forth);
                bundle.putLong("familyId", familyId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), BloodReportFragment.class.getName(), bundle);
            }
        });

        lineChart = (BloodPressureLineChart) rootView.findViewById(R.id.linChart);

        weekView.setOnClickListener(rangeClickListener);
        monthView.setOnClickListener(rangeClickListener);
        allView.setOnClickListener(rangeClickListener);
        curveTab.setOnClickListener(this);
        listTab.setOnClickListener(this);

        // The swipe delete menu and its handler are only installed when the "editable" argument is
        // not false.
        if(editable) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge closeable) {
                    // The menu is closed first, then the record at the adapter position is removed
                    // through the presenter by its preId. The outcome arrives later as a
                    // HealthDelEvent.
                    closeable.closeMenu(); // 关闭菜单
                    int adapterPosition = closeable.getAdapterPosition();
                    BloodPressure forth = (BloodPressure) adapter.getItem(adapterPosition);
                    ((BloodPressurePresenter)presenter).deleteBloodPressure(forth.preId);
                }
            });
        }
        recyclerView.setAdapter(adapter);
        super.initViews();

    }

    @Override
    public void loadData() {
        showDefaultStats();

        requestList();
    }

    /**
     * description：查询血压记录列表
     */
    private void requestList() {
        BloodPressurePresenter sugarPresenter = (BloodPressurePresenter)presenter;
        sugarPresenter.listBloodPressures(familyId);
    }

    private void showDefaultStats() {
        weekView.setSelected(true);
        listTab.setSelected(true);

        countView.setText(getString(R.string.blood_pressure_times_one_week, 0));
        normalCountView.setText(getString(R.string.blood_pressure_normal, 0));
        highCountView.setText(getString(R.string.blood_pressure_abnormal_high, 0));
        lowCountView.setText(getString(R.string.blood_pressure_abnormal_low, 0));
    }

    View.OnClickListener rangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BloodPressurePresenter sugarPresenter = (BloodPressurePresenter)presenter;
            //页面显示的时候首先检查数据是否已经加载
            sugarPresenter.ensureLoaded(familyId);
            weekView.setSelected(v == weekView);
            monthView.setSelected(v == monthView);
            allView.setSelected(v== allView);
            // The range comes from the view tag, so each range button's tag must be a String that
            // getPressures accepts.
            range = (String)v.getTag();

            // getPressures returns the records synchronously from what the presenter holds;
            // ensureLoaded above is called first for that reason.
            list = sugarPresenter.getPressures(range);
            refreshView();
        }
    };

    private void refreshView() {
        BloodPressurePresenter sugarPresenter = (BloodPressurePresenter)presenter;
        // Level 1 is counted as normal, 0 as low and 2 as high, and the total is their sum, so
        // records at any other level are left out. For example, 3 normal, 1 high and 0 low give a
        // total of 4.
        int normalTimes = sugarPresenter.countByLevel(list, 1);
        int abnormalLowTimes = sugarPresenter.countByLevel(list, 0);
        int abnormalHighTimes = sugarPresenter.countByLevel(list, 2);
        int totalTimes = normalTimes + abnormalHighTimes + abnormalLowTimes;

        pieChart.setValues(normalTimes, abnormalHighTimes, abnormalLowTimes);
        // The count label follows the selected range button, and with none selected the previous
        // text stays.
        if(weekView.isSelected()) {
            countView.setText(getString(R.string.blood_pressure_times_one_week, totalTimes));

        }else if(monthView.isSelected()) {
            countView.setText(getString(R.string.blood_pressure_times_one_month, totalTimes));
        }else if(allView.isSelected()) {
            countView.setText(getString(R.string.blood_pressure_times_all, totalTimes));
        }

        normalCountView.setText(getString(R.string.blood_pressure_normal, normalTimes));
        highCountView.setText(getString(R.string.blood_pressure_abnormal_high, abnormalHighTimes));
        lowCountView.setText(getString(R.string.blood_pressure_abnormal_low, abnormalLowTimes));

        lineChart.setList(list);

        // The adapter gets its own copy of the list, so a later reassignment of list does not
        // change what it shows until the next refreshView.
        adapter.setItems(new ArrayList<>(list));    }

    @Override
    public void onClick(View v) {
        curveTab.setSelected(v == curveTab);
        listTab.setSelected(v == listTab);
        tabId = v.getId();
        // Exactly one of the list layout and the line chart is visible, depending on which tab was
        // clicked.
        listLayout.setVisibility(tabId == R.id.tv_list ? View.VISIBLE:View.GONE);

        lineChart.setVisibility(tabId == R.id.tv_curve ? View.VISIBLE:View.GONE);
        if (list != null) {
            refreshView();
        }
    }

    @Subscribe
    public void onEvent(BloodPreListEvent event){
        switch (event.eventType) {
            case 1000:
                // The list is re-read for the current range, so a reload after a delete keeps the
                // range the user picked.
                list = ((BloodPressurePresenter)presenter).getPressures(range);
                refreshView();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(HealthDelEvent event){
        // HealthDelEvent is shared on the bus, so events from any presenter other than this
        // fragment's own are ignored.
        if(event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                // After a successful delete the whole list is requested again, and the resulting
                // BloodPreListEvent redraws the charts and counts.
                requestList();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Builds one delete item 80 dp wide and as tall as the row; it is only used when
            // editable is true.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setWidth(DensityUtil.dip2px(getContext(), 80))
          .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setTextSize(13)
          .setText(R.string.delete)
                    .setBackgroundColorResource(R.color.colorPrimary)
                    .setTextColorResource(R.color.white); // 文字颜色。


            rightMenu.addMenuItem(deleteItem); // 添加菜单到右侧。
        }
    };
}
