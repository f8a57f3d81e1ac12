/*
 * Shows a calendar and, for the selected date, the service plans due, with marks on days that have
 * plans. Selecting a date calls setSelectedDate, which sets selectedDate, and then reloads plans
 * through OrderPresenter2. The reply arrives as an OrderPlanListEvent and is split into two lists
 * for OrderPlanAdapter. The day marks are requested with loadCensusByDate on every resume and
 * arrive as a CensusEvent. Successful plan deletes and saves from any presenter trigger a reload.
 * The toolbar action, and an OK result from the order list, scroll the calendar back to the
 * current date.
 */
package com.valdeza.ehealth.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CensusEvent;
import com.valdeza.ehealth.event.OrderPlanListEvent;
import com.valdeza.ehealth.event.ServicePlanDelEvent;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.model.entity.order.OrderPlanInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.OrderPlanAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ServiceScheduleFragment extends BaseFragment implements View.OnClickListener {

    ImageView prevButton, nextButton;
    TextView dateText;
    CalendarView calendarView;
    CalendarLayout calendarLayout;
    RecyclerView listView;
    OrderPlanAdapter planAdapter;

    /**
     * Written by setSelectedDate as year-month-day with no zero padding, so month 3 and day 5 end
     * in "-3-5". It is the key sent with every plan and census request.
     */
    String selectedDate;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.service_plan);
    }

    public OrderPresenter2 buildPresenter() {
        return new OrderPresenter2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_schedule;
    }

    @Override
    public void onCommitAction() {
        // Runs from the menu_today toolbar action, and also after the order list returns
        // RESULT_OK.
        calendarView.scrollToCurrent(true);
    }

    @Override
    public void initViews() {
        prevButton = (ImageView) rootView.findViewById(R.id.btn_left);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        nextButton = (ImageView) rootView.findViewById(R.id.btn_right);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        listView = (RecyclerView) rootView.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(R.color.common_bg, getContext(), R.dimen.divider, 0));
        planAdapter = new OrderPlanAdapter();
        listView.setAdapter(planAdapter);

        planAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                // The total row opens the full order list for a result. Every other row maps to a
                // plan item one index lower, so row 1 is item 0.
                if (v.getId() == R.id.item_total) {
                    Intent intent = ActivityLauncher.buildCommonIntent(getContext(), ServiceOrderListFragment.class.getName());
                    // Request code 1 must match the check in onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    OrderPlanInfo planInfo = planAdapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("order", planInfo.servBaseOrderObj);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderPlanFragment.class.getName(), bundle);
                }
            }
        });

        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar, boolean isClick) {
                // Every date selection updates the header and reloads that day's plans.
                setSelectedDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                loadPlansForDate();
            }
        });

        // Starts on the calendar's current date. selectedDate must be set before loadPlansForDate
        // or the census load in onResume reads it.
        setSelectedDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        // Posted to run later on the UI thread, so the calendar collapses after this setup instead
        // of during it.
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                calendarLayout.shrink();
            }
        });
        super.initViews();
    }

    private void setSelectedDate(int year, int month, int day) {
        selectedDate = year + "-" + month + "-" + day;
        // The header shows only the year and month; the day is carried in selectedDate alone.
        dateText.setText(year + "年" + month + "月");
    }

    @Override
    public void loadData() {
        loadPlansForDate();
    }

    private void loadPlansForDate() {
        ((OrderPresenter2) presenter).loadOrderPlansByDate(selectedDate);
    }

    @Override
    public void onResume() {
        // Day marks are requested on every resume, so changes made on other pages show up when the
        // user comes back.
        super.onResume();
        ((OrderPresenter2) presenter).loadCensusByDate(selectedDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                // The arrows move the calendar's page, and the header follows only when a date is
                // selected.
                calendarView.scrollToPre();
                break;
            case R.id.btn_right:
                calendarView.scrollToNext();
                break;
        }
    }

    @Subscribe
    public void onEvent(OrderPlanListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // The presenter filters the same reply twice, with the flag false and then true.
                // The adapter receives both lists along with the date and the reply's total.
                List<OrderPlanInfo> todayList = ((OrderPresenter2) presenter).filterPlansByDate(false, selectedDate, event.dataList);
                List<OrderPlanInfo> tomorrowList = ((OrderPresenter2) presenter).filterPlansByDate(true, selectedDate, event.dataList);
                planAdapter.setData(selectedDate, todayList, tomorrowList, event.total);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CensusEvent event) {
        // There is no presenter check here. Old marks are cleared before the new days are set, so
        // days that no longer have plans lose their mark.
        if (event.eventType == 1000) {
            calendarView.clearSchemeDate();
            calendarView.setSchemeDate(((OrderPresenter2) presenter).toCalendarDays(event.dataList));
        }
    }

    @Subscribe
    public void onEvent(ServicePlanDelEvent event) {
        // A successful plan delete from any presenter reloads the plans for the selected date.
        if (event.eventType == 1000) {
            loadPlansForDate();
        }
    }

    @Subscribe
    public void onEvent(ServiePlanEvent event) {
        // A successful plan save or record from any presenter reloads the plans for the selected
        // date.
        if (event.eventType == 1000) {
            loadPlansForDate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the order list scrolls back to the current date.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            onCommitAction();
        }
    }

    @Override
    public int getMenuId() {
        // Supplies the toolbar menu whose action runs onCommitAction.
        return R.menu.menu_today;
    }
}
