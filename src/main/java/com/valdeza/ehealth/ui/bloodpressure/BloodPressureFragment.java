/*
 * Blood pressure dashboard for one family member, showing the latest reading, its conclusion
 * table, a pie chart and counts of normal, high and low readings. loadData first draws the empty
 * state and then asks BloodPressurePresenter for data. The answer arrives as a BloodPreEvent: type
 * 1000 stores the latest reading and redraws, 1001 shows an error, and 1002, which
 * BloodPressureAddFragment posts after saving, requests the data again. Buttons and a toolbar menu
 * dialog lead to the add, history, report, knowledge-search and nearby-organisation pages. The add
 * and history pages receive this fragment's own arguments, so familyId and editable carry over to
 * them.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BloodPreEvent;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.NearbyOrgFragment;
import com.valdeza.ehealth.ui.news.AuthorSearchFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.BloodPressurePresenter;
import com.valdeza.ehealth.ui.widget.BloodPressureTableView;
import com.valdeza.ehealth.ui.widget.chart.BloodPieChart;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class BloodPressureFragment extends BaseFragment implements View.OnClickListener {


    TextView timeView;
    //收缩压
    TextView highView;

    //舒张压
    TextView lowView;

    //脉搏
    TextView pulseView;

    //血压结论表
    BloodPressureTableView tableView;

    TextView reportView;

    TextView addView;

    BloodPieChart pieChart;

    TextView countView;

    TextView normalCountView;

    TextView highCountView;


    TextView lowCountView;


    RelativeLayout toHistoryLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Latest reading; null until a type-1000 BloodPreEvent delivers it. showStatistics branches on
     * it, and the report button passes it on.
     */
    BloodPressure bloodPressure;
    long familyId;
    /**
     * Defaults to true and can be switched off with the "editable" argument; when false,
     * openAddPage does nothing from both the add button and the first menu row.
     */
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
        return getString(R.string.blood_pressure);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_pressure;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_blood_data;
    }

    public BloodPressurePresenter newPresenter() {
        return new BloodPressurePresenter();
    }


    @Override
    public void onCommitAction() {
        showFilterDialog();
    }

    @Override
    public void initViews() {
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        highView = (TextView) rootView.findViewById(R.id.tv_pre_high);
        lowView = (TextView) rootView.findViewById(R.id.tv_pre_low);
        pulseView = (TextView) rootView.findViewById(R.id.tv_pre_pulse);
        tableView = (BloodPressureTableView) rootView.findViewById(R.id.lin_blood);
        reportView = (TextView) rootView.findViewById(R.id.tv_report);
        addView = (TextView) rootView.findViewById(R.id.tv_add);
        pieChart = (BloodPieChart) rootView.findViewById(R.id.pieChart);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        normalCountView = (TextView) rootView.findViewById(R.id.tv_normal_count);
        highCountView = (TextView) rootView.findViewById(R.id.tv_unnormal_high_count);
        lowCountView = (TextView) rootView.findViewById(R.id.tv_unnormal_low_count);
        toHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.re_toHistory);

        addView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        toHistoryLayout.setOnClickListener(this);
        super.initViews();

    }

    @Override
    public void loadData() {
        // Draws the no-data state with zero counts before the request, so the screen has content
        // until the type-1000 event arrives.
        showStatistics(0, 0,0,0);

        requestData();
    }

    private void requestData() {
        BloodPressurePresenter bloodPressurePresenter = (BloodPressurePresenter)presenter;
        bloodPressurePresenter.loadBloodPressure(familyId);
    }


    /**
     * With no reading, the values show "-", the table and report button are hidden and the values
     * are drawn in black. With a reading, the values are drawn in green and the table is filled
     * from preHigh, preLow and remark. The four counts are always formatted into their strings,
     * whichever branch runs.
     */
    public void showStatistics(int times, int normalSize, int abnormalHighSixe, int abnormalLowSize) {
        int textColor = ContextCompat.getColor(getContext(), R.color.black);
        if(null == bloodPressure) {
            timeView.setText(R.string.blood_pressure_no_data);
            highView.setText("-");
            lowView.setText("-");
            pulseView.setText("-");
            tableView.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
            timeView.setBackgroundColor(Color.TRANSPARENT);
        }else {
            timeView.setText(bloodPressure.getTime());
            timeView.setBackgroundResource(R.drawable.bg_general_frame_blue_empty_corner);
            highView.setText(String.valueOf(bloodPressure.preHigh));
            lowView.setText(String.valueOf(bloodPressure.preLow));
            pulseView.setText(String.valueOf(bloodPressure.prePulse));

            textColor = ContextCompat.getColor(getContext(), R.color.green_1);
            tableView.setVisibility(View.VISIBLE);
            tableView.setTableValue(bloodPressure.preHigh, bloodPressure.preLow, bloodPressure.remark);
            reportView.setVisibility(View.VISIBLE);

        }

        highView.setTextColor(textColor);
        lowView.setTextColor(textColor);
        pulseView.setTextColor(textColor);

        countView.setText(getString(R.string.blood_pressure_times_one_week, times));
        normalCountView.setText(getString(R.string.blood_pressure_normal, normalSize));
        highCountView.setText(getString(R.string.blood_pressure_abnormal_high, abnormalHighSixe));
        lowCountView.setText(getString(R.string.blood_pressure_abnormal_low, abnormalLowSize));
    }

    @Subscribe
    public void onEvent(BloodPreEvent event){
        switch (event.eventType) {
            // bloodPressure has to be assigned before showStatistics runs, because showStatistics
            // reads the field rather than a parameter.
            case 1000:
                pieChart.setValues(event.normalTimes, event.abnormalHighTimes, event.abnormalLowTimes);
                bloodPressure = event.bloodPressureObj;
                showStatistics(event.times, event.normalTimes, event.abnormalHighTimes, event.abnormalLowTimes);
                break;
            case 1001:
                showError(event);
                break;

            // Posted by BloodPressureAddFragment after a successful save; reloading here refreshes
            // the latest reading and the counts.
            case 1002:
                requestData();
                break;
        }
    }

    public void openAddPage() {
        if(editable) {
            // Passes this fragment's arguments on unchanged, so the add page reads the same
            // familyId in its onCreate.
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureAddFragment.class.getName(), getArguments());
        }
    }

    @Override
    public void onClick(View view) {
        if(view == addView) {
            openAddPage();
        }else if(view == reportView) {
            // The report button is only visible when bloodPressure is set, so the reading passed
            // here comes from the last type-1000 event. Unlike a row in the history list, this
            // path also sets "showMenu".
            Bundle bundle = new Bundle();
            bundle.putParcelable("bloodPressure", bloodPressure);
            bundle.putBoolean("showMenu", true);
            bundle.putLong("familyId", familyId);
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodReportFragment.class.getName(), bundle);
        }else if(view == toHistoryLayout) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureHistoryFragment.class.getName(), getArguments());
        }
    }

    /**
     * Rows of the toolbar menu dialog. getItemCount, the labels in bindItem and the positions in
     * the click listener in showFilterDialog all have to agree on the same four entries.
     */
    BaseRecyclerAdapter filterAdapter = new BaseRecyclerAdapter() {
        @Override
        public void bindItem(CommonViewHolder holder, int position) {
            TextView textView = (TextView) holder.getView(R.id.tv_text);
            // The shared row layout is changed on each bind: the left margin is cleared and the
            // text is centred horizontally.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.leftMargin = 0;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if(position == 0) {
                textView.setText(R.string.person_input);
            }else if(position == 1) {
                textView.setText(R.string.blood_pressure_history);
            }else if(position == 2) {
                textView.setText(R.string.blood_pressure_knowledge);
            }else if(position == 3) {
                textView.setText(R.string.close_org);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_filter_text;
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    };

    private void showFilterDialog() {
        // Dialog geometry comes from fixed values; the width is converted from dp to pixels with
        // DensityUtil, while the other values are passed as given.
        IndicatorBuilder builder = new IndicatorBuilder(getActivity())
                .width(DensityUtil.dip2px(getContext(),98))
                .bgColor(Color.WHITE)
                .radius(12)
                .arrowColor(Color.WHITE)
                .arrowPosition(689)
                .dimEnabled(true)
                .dimAmount(0.9f)
                .gravity(4);

        final IndicatorDialog dialog = builder.layoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .adapter(filterAdapter)
                .create();
        // The listener is set each time the dialog is built, because it has to close this
        // particular dialog instance after any row is handled.
        filterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
                if(position == 0) {
                    openAddPage();
                }else if(position == 1) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureHistoryFragment.class.getName(), getArguments());
                } else if(position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", getString(R.string.blood_pressure));
                    bundle.putString("title", getString(R.string.blood_pressure_knowledge));
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AuthorSearchFragment.class.getName(), bundle);

                } else if(position == 3) {
                    checkLocationPermission();
                }

                dialog.close();
            }
        });

        // 弹窗锚定在工具栏的菜单视图上，没有菜单时锚定工具栏本身
        int childCount = toolbar.getChildCount();
        View anchor = toolbar;
        for (int index = 0; index < childCount; index++) {
            View child = toolbar.getChildAt(index);
            if(child instanceof ActionMenuView) {
                anchor = child;
            }
        }
        dialog.setOutsideCancelable(true);
        dialog.show(anchor);
    }


    public void checkLocationPermission() {
        // Opens the nearby-organisation page only if the location permission result is true;
        // otherwise it shows a toast, using the application instance as its context instead of the
        // fragment.
        PermissionUtil.requestLocationPermission(getActivity(), new PermissionUtil.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    ActivityLauncher.startCommonPage(getContext(), NearbyOrgFragment.class.getName());
                }else {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.permission_location);
                }
            }
        });
    }
}
