/*
 * Shows the latest blood sugar reading with its status and remark, together with counts for the
 * week and a pie chart of normal, high and low readings. loadData first draws an empty state and
 * then asks BloodSugarPresenter for data. The reply comes back as a BloodSugarDataEvent, which
 * stores the reading and redraws the screen; a 1002 event, which BloodSugarAddFragment posts after
 * a save, triggers a new request. The toolbar action opens a four-item menu dialog leading to
 * manual entry, history, articles, or nearby organisations after a location permission check. The
 * editable argument controls whether the add page can be opened.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BloodSugarDataEvent;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.NearbyOrgFragment;
import com.valdeza.ehealth.ui.news.AuthorSearchFragment;
import com.valdeza.ehealth.ui.presenter.BloodSugarPresenter;
import com.valdeza.ehealth.ui.widget.chart.BloodPieChart;
import com.valdeza.ehealth.ui.widget.chart.BloodSugarPieChart;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class BloodSugarFragment extends BaseFragment implements View.OnClickListener {

    BloodSugarPieChart pieChart;
    TextView noTipText;
    LinearLayout reportLayout;
    TextView statusText;
    TextView remarkText;
    TextView reportText;
    TextView addText;
    BloodPieChart countPieChart;
    TextView countText;
    TextView normalCountText;
    TextView highCountText;
    TextView lowCountText;
    RelativeLayout historyLayout;
    TextView timeText;

    /**
     * The latest reading from the presenter. It stays null until the first 1000 event, and null
     * selects the empty tip.
     */
    BloodSugar bloodSugar;

    long familyId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_sugar;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_blood_data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.blood_sugar);
    }

    @Override
    public BloodSugarPresenter createPresenter() {
        return new BloodSugarPresenter();
    }


    /**
     * Defaults to true when the argument is missing. When false, openAddPage does nothing.
     */
    boolean editable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            familyId = args.getLong("familyId");
            editable = args.getBoolean("editable", editable);
        }
    }

    @Override
    public void onCommitAction() {
        showFilter();
    }

    @Override
    public void initViews() {
        pieChart = (BloodSugarPieChart) rootView.findViewById(R.id.pieChart);
        noTipText = (TextView) rootView.findViewById(R.id.tv_no_tip);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.lin_report);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);
        reportText = (TextView) rootView.findViewById(R.id.tv_report);
        addText = (TextView) rootView.findViewById(R.id.tv_add);
        countPieChart = (BloodPieChart) rootView.findViewById(R.id.countPieChart);

        // The count chart colours its high and low slices here. The slice values arrive later
        // through onEvent.
        countPieChart.setHighColor(ContextCompat.getColor(getContext(), R.color.red));
        countPieChart.setLowColor(ContextCompat.getColor(getContext(), R.color.purple_1));

        countText = (TextView) rootView.findViewById(R.id.tv_count);
        normalCountText = (TextView) rootView.findViewById(R.id.tv_normal_count);
        highCountText = (TextView) rootView.findViewById(R.id.tv_unnormal_high_count);
        lowCountText = (TextView) rootView.findViewById(R.id.tv_unnormal_low_count);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.re_toHistory);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        addText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // bloodSugar is still null here, so this shows the empty tip, hides the report and time
        // views, and sets every count to zero until the presenter answers.
        updateStatistics(0, 0, 0, 0);
        requestBloodSugar();
    }

    private void requestBloodSugar() {
        ((BloodSugarPresenter) presenter).loadBloodSugar(familyId);
    }

    /**
     * The four counts only fill the count texts. The reading view and its chart come from the
     * bloodSugar field, so that field must be assigned before this is called with new data.
     */
    public void updateStatistics(int weekTimes, int normalTimes, int abnormalHighTimes, int abnormalLowTimes) {
        if (bloodSugar == null) {
            noTipText.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
            reportText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            noTipText.setVisibility(View.GONE);
            reportText.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.VISIBLE);
            // The status text resource is chosen by HealthUtil from both the meal type and the
            // value.
            statusText.setText(HealthUtil.getBloodSugarStringRes(bloodSugar.bsType, bloodSugar.bsValue));
            // An empty remark clears the remark view.
            if (!TextUtils.isEmpty(bloodSugar.remark)) {
                remarkText.setText(Html.fromHtml(bloodSugar.remark));
            } else {
                remarkText.setText("");
            }
            pieChart.setType(bloodSugar.bsType);
            pieChart.setValue(bloodSugar.bsValue);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(bloodSugar.getTime());
        }
        countText.setText(getString(R.string.blood_sugar_times_one_week, weekTimes));
        normalCountText.setText(getString(R.string.blood_pressure_normal, normalTimes));
        highCountText.setText(getString(R.string.blood_pressure_abnormal_high, abnormalHighTimes));
        lowCountText.setText(getString(R.string.blood_pressure_abnormal_low, abnormalLowTimes));
    }

    @Subscribe
    public void onEvent(BloodSugarDataEvent event) {
        switch (event.eventType) {
            case 1000:
                // The three category counts go to the count chart. The total for the week goes
                // only to the text in updateStatistics.
                countPieChart.setValues(event.normalTimes, event.abnormalHighTimes, event.abnormalLowTimes);
                bloodSugar = event.bloodSugarObj;
                updateStatistics(event.times, event.normalTimes, event.abnormalHighTimes, event.abnormalLowTimes);
                break;
            case 1001:
                showError(event);
                break;
            case 1002:
                // Posted by BloodSugarAddFragment after a save, so the screen asks for fresh data.
                requestBloodSugar();
                break;
        }
    }

    private void showFilter() {
        final IndicatorDialog dialog = new IndicatorBuilder(getActivity()).setWidth(DensityUtil.dpToPx(getContext(), 98))
                .setBackgroundColor(Color.WHITE)
                .radius(12)
                .arrowColor(Color.WHITE).arrowPosition(689)
                .setCancelable(true).setDimAmount(0.9f).setCornerRadius(4)
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)).setAdapter(filterAdapter).build();
        // The listener is set again each time the dialog is shown, replacing the earlier one so it
        // refers to the current dialog. Positions 0 to 3 must match the labels in
        // filterAdapter.bindItem, and every tap dismisses the dialog.
        filterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                if (position == 0) {
                    openAddPage();
                } else if (position == 1) {
                    // This fragment's own arguments are passed on, so familyId and editable reach
                    // the history page.
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarHistoryFragment.class.getName(), getArguments());
                } else if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", getString(R.string.blood_sugar));
                    bundle.putString("title", getString(R.string.blood_sugar_knowledge));
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AuthorSearchFragment.class.getName(), bundle);
                } else if (position == 3) {
                    requestLocationPermission();
                }
                dialog.dismiss();
            }
        });
        // Anchor the dialog at the toolbar's menu view when there is one
        int c = toolbar.getChildCount();
        View view = toolbar;
        // The loop keeps the last ActionMenuView it finds. If there is none, the dialog is
        // anchored to the toolbar itself.
        for (int i = 0; i < c; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                view = child;
            }
        }
        dialog.setCancelable(true);
        dialog.show(view);
    }

    public void requestLocationPermission() {
        PermissionUtil.requestLocationPermission(getActivity(), new PermissionUtil.ResultCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    ActivityLauncher.startCommonPage(getContext(), NearbyOrgFragment.class.getName());
                } else {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.permission_location);
                }
            }
        });
    }

    /**
     * Used both by the add button and by menu item 0, so a non-editable view blocks both without
     * any message.
     */
    public void openAddPage() {
        if (editable) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarAddFragment.class.getName(), getArguments());
        }
    }

    /**
     * A fixed list of four rows whose order sets the meaning of positions in the click listener.
     * Each bound row has its text centred with no left margin.
     */
    BaseRecyclerAdapter filterAdapter = new BaseRecyclerAdapter() {
        @Override
        public int getLayoutRes() {
            return R.layout.layout_filter_text;
        }

        @Override
        public void bindItem(CommonViewHolder vh, int position) {
            TextView textView = (TextView) vh.getView(R.id.tv_text);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.leftMargin = 0;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (position == 0) {
                textView.setText(R.string.person_input);
            } else if (position == 1) {
                textView.setText(R.string.blood_sugar_history);
            } else if (position == 2) {
                textView.setText(R.string.blood_sugar_knowledge);
            } else if (position == 3) {
                textView.setText(R.string.close_org);
            }
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    };


    @Override
    public void onClick(View v) {
        if (v == addText) {
            openAddPage();
        } else if (v == reportText) {
            Bundle bundle = new Bundle();
            // The report button is visible only after updateStatistics has seen a non-null
            // reading, so this normally passes the latest reading.
            bundle.putParcelable("bloodSugar", bloodSugar);
            bundle.putBoolean("showMenu", true);
            bundle.putLong("familyId", familyId);
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodReportFragment.class.getName(), bundle);
        } else if (v == historyLayout) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarHistoryFragment.class.getName(), getArguments());
        }
    }
}
