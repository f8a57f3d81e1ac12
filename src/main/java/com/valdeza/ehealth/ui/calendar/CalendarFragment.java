/*
 * Shows a month calendar whose selected day drives a list of health records and plans for the
 * current family. Picking a day stores it in selectedDate and asks CalendarPresenter to load that
 * day. The presenter's reply arrives as a CalendarEvent on the main thread; it marks days on the
 * calendar from calendarDays and hands the items, plus the selected date, to CalendarAdapter.
 * Clicks inside list rows are routed by view id to list or detail pages, and most of them pass a
 * Bundle carrying the family id. Every resume reloads the selected day with the loading indicator
 * shown.
 */
package com.valdeza.ehealth.ui.calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CalendarEvent;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CalendarAdapter;
import com.valdeza.ehealth.ui.bloodpressure.BloodPressureAddFragment;
import com.valdeza.ehealth.ui.bloodpressure.BloodPressureFragment;
import com.valdeza.ehealth.ui.bloodpressure.BloodSugarFragment;
import com.valdeza.ehealth.ui.bloodpressure.DiaryDetailFragment;
import com.valdeza.ehealth.ui.bloodpressure.DiaryTextFragment;
import com.valdeza.ehealth.ui.bloodpressure.FoodDetailFragment;
import com.valdeza.ehealth.ui.bloodpressure.FoodListFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthDiaryListFragment;
import com.valdeza.ehealth.ui.bloodpressure.MedicineLogFragment;
import com.valdeza.ehealth.ui.bloodpressure.MedicineRecordFragment;
import com.valdeza.ehealth.ui.bloodpressure.MotionDataFragment;
import com.valdeza.ehealth.ui.bloodpressure.SportDetailFragment;
import com.valdeza.ehealth.ui.bloodpressure.SportListFragment;
import com.valdeza.ehealth.ui.bloodpressure.WeightDataFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.plan.PlanItemDetailFragment;
import com.valdeza.ehealth.ui.plan.PlanTabsFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.CalendarPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    TextView tvToday;
    ImageView btnLeft;
    TextView tvDate;
    ImageView btnRight;
    RecyclerView list;

    CalendarAdapter adapter;

    CalendarView calendarView;
    CalendarLayout calendarLayout;
    /**
     * Selected day as year, month and day joined by hyphens with no zero padding. It is the date
     * sent to the presenter and to the adapter, and it is first set to today near the end of
     * initViews.
     */
    String selectedDate;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    public CalendarPresenter buildPresenter() {
        return new CalendarPresenter();
    }

    @Override
    public void initViews() {
        tvToday = rootView.findViewById(R.id.tv_today);
        btnLeft = rootView.findViewById(R.id.btn_left);
        tvDate = rootView.findViewById(R.id.tv_date);
        btnRight = rootView.findViewById(R.id.btn_right);
        tvToday.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        calendarLayout = rootView.findViewById(R.id.calendarLayout);
        calendarView = rootView.findViewById(R.id.calendarView);
        // The listener both records the new day and reloads it. The loading indicator is requested
        // only while the presenter's medicines field is still null, so once that data exists,
        // later day changes reload without it.
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date, boolean isClick) {
                updateDate(date.getYear(), date.getMonth(), date.getDay());
                loadData(((CalendarPresenter) presenter).medicines == null);
            }
        });
        adapter = new CalendarAdapter();
        list = rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(R.color.common_bg, getContext(), R.dimen.divider_10, 0));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Every page started through this bundle receives familyId from the application;
                // the branches below add the row's entity where the target page needs one.
                Bundle bundle = new Bundle();
                bundle.putLong("familyId", ISATApplication.getFamilyId());
                // Dispatch is by the clicked child's id, so two ids can lead to the same page, as
                // both blood pressure ids and both blood sugar ids do here. An id that matches no
                // branch starts nothing.
                if (view.getId() == R.id.ll_xy || view.getId() == R.id.lin_blood_press) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_ss) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), WeightDataFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_yd) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SportListFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_qx) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDataFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_xt || view.getId() == R.id.lin_blood_sugar) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_ys) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), FoodListFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_mediacation) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineRecordFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.ll_diary) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDiaryListFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.lin_diary) {
                    // The row's tag holds the entity, and the casts assume the adapter tagged each
                    // view with the matching type. A diary whose recList is null or empty opens
                    // the text-only page; any other diary opens the detail page.
                    HealthDiary healthDiary = (HealthDiary) view.getTag();
                    bundle.putParcelable("healthDiary", healthDiary);
                    if (healthDiary.recList == null || healthDiary.recList.size() == 0) {
                        ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryTextFragment.class.getName(), bundle);
                    } else {
                        ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryDetailFragment.class.getName(), bundle);
                    }
                } else if (view.getId() == R.id.lin_food) {
                    bundle.putParcelable("food", (Food) view.getTag());
                    ActivityLauncher.startCommonPageWithBundle(getContext(), FoodDetailFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.lin_sport) {
                    bundle.putParcelable("sport", (Sport) view.getTag());
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SportDetailFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.tv_go) {
                    // The target is chosen by comparing the button's current text with two string
                    // resources, so the label the adapter set decides the page. Text that matches
                    // neither starts nothing.
                    TextView tv = (TextView) view;
                    if (tv.getText().toString().equals(getString(R.string.go_record))) {
                        ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureAddFragment.class.getName(), bundle);
                    } else if (tv.getText().toString().equals(getString(R.string.go_setting))) {
                        ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineLogFragment.class.getName(), bundle);
                    }
                } else if (view.getId() == R.id.re_plan_item) {
                    bundle.putParcelable("planItemInfo", (PlanItemInfo) view.getTag());
                    // The plan item page is opened with isAdd set to true in every case from this
                    // screen.
                    bundle.putBoolean("isAdd", true);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PlanItemDetailFragment.class.getName(), bundle);
                } else if (view.getId() == R.id.lin_plan_item) {
                    // Opens the plan by its planId alone; neither this branch nor the tv_more one
                    // passes the familyId bundle built above.
                    PlanInfo planInfo = (PlanInfo) view.getTag();
                    ActivityLauncher.openPlanDetail(getContext(), planInfo.planId);
                } else if (view.getId() == R.id.tv_more) {
                    ActivityLauncher.startCommonPage(getContext(), PlanTabsFragment.class.getName());
                }
            }
        });
        // Seeds selectedDate and the header with the calendar's current date before any user pick,
        // so a load requested before a selection still has a date to send.
        updateDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());

        super.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!DateUtil2.parseDate(calendarView.getCurYear() + "-" + calendarView.getCurMonth() + "-" + calendarView.getCurDay()).equals(new Date())) {
            LogUtil.e("后台放置了隔天");
        }
        // Reloads the selected day on every resume, including the first one, with the loading
        // indicator shown.
        loadData(true);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    public void loadData() {
        loadData(true);
    }


    /**
     * Sends selectedDate as it stands, so when the day changes updateDate must run before this
     * call, as the date listener does.
     */
    public void loadData(boolean showLoading) {
        ((CalendarPresenter) presenter).loadCalendar(selectedDate, showLoading);
    }

    private void updateDate(int year, int month, int day) {
        // Parts are joined without padding, so a single-digit month or day stays one digit in the
        // string sent to the presenter. The header text shows only the year and month.
        selectedDate = year + "-" + month + "-" + day;
        tvDate.setText(year + "年" + month + "月");
    }

    /**
     * EventBus runs this handler on the main thread, so view updates here are allowed whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalendarEvent event) {
        switch (event.eventType) {
            case 1000:
                // Type 1000 applies the presenter's loaded state. Existing day marks are removed
                // before calendarDays is applied, the page-state overlay is hidden, and the list
                // is rebuilt for selectedDate.
                LogUtil.e("加载数据" + ((CalendarPresenter) presenter).calendarDays);
                calendarView.clearSchemeDate();
                calendarView.setSchemeDate(((CalendarPresenter) presenter).calendarDays);
                pageStateLayout.setVisibility(View.GONE);
                adapter.setData(((CalendarPresenter) presenter).items, selectedDate);
                break;
            // Type 1001 shows the page-state layout again and passes the event to showError; any
            // other type is ignored.
            case 1001:
                pageStateLayout.setVisibility(View.VISIBLE);
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The header arrows page the calendar back or forward, and the today label returns it to
        // the current date. Any other view clicked through this listener is ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                calendarView.scrollToPre();
                break;
            case R.id.btn_right:
                calendarView.scrollToNext();
                break;
            case R.id.tv_today:
                calendarView.scrollToCurrent(true);
                break;
            default:
                break;
        }
    }

}
