/*
 * Shows a calendar and the appointments for the selected day. A date selection, or the arrows and
 * the today menu that move the calendar, updates selectedDay and the header, then asks an
 * AppointmentPresenter for that day's orders. Results arrive as AppointListEvent. Only orders with
 * status 1 are listed, alongside the day's total count. Clicks open the day view, the completion
 * page or the detail page.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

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
import com.valdeza.ehealth.event.AppointListEvent;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;
import com.valdeza.ehealth.ui.adapter.AppointmentAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AppointmentPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 预约日程
 */
public class AppointScheduleFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    AppointmentAdapter adapter;
    CalendarLayout calendarLayout;
    CalendarView calendarView;
    ImageView btnLeft, btnRight;
    TextView tvDate;
    /**
     * A year-month-day string set by updateDate; it is the day sent to the presenter and to the
     * day page.
     */
    String selectedDay;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public AppointmentPresenter newPresenter() {
        return new AppointmentPresenter();
    }

    @Override
    public int getMenuId() {
        // onCommitAction runs when this menu's action_commit item is clicked.
        return R.menu.menu_today;
    }

    @Override
    public void onCommitAction() {
        calendarView.scrollToCurrent(true);
    }

    @Override
    public void initViews() {
        btnLeft = (ImageView) rootView.findViewById(R.id.btn_left);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        btnRight = (ImageView) rootView.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.common_bg, getContext(), R.dimen.divider, 0));
        adapter = new AppointmentAdapter(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Bundle bundle = new Bundle();
                // The total row opens the day page for selectedDay without reading an item; other
                // clicks read the order at the clicked position.
                if (view.getId() == R.id.item_total) {
                    bundle.putString("day", selectedDay);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AppointDayFragment.class.getName(), bundle);
                } else {
                    AppointOrderItem item = adapter.getItem(position);
                    if (view.getId() == R.id.btn_complete) {
                        bundle.putLong("orderId", item.orderid);
                        bundle.putString("name", item.subscribeName);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), AppointCompleteFragment.class.getName(), bundle);
                    } else {
                        bundle.putParcelable("item", item);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), AppointDetailFragment.class.getName(), bundle);
                    }
                }
            }
        });

        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        //日历日期选择监听
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date, boolean isClick) {
                // Each selection changes the day first, so loadOrders queries the new date.
                updateDate(date.getYear(), date.getMonth(), date.getDay());
                loadOrders();
            }
        });
        // Today is set before super.initViews, so the first loadData asks for today's orders.
        updateDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        // Posting delays the shrink until after layout, so the calendar collapses once it has been
        // measured.
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                calendarLayout.shrink();
            }
        });
        super.initViews();
    }

    /**
     * The month and day are zero-padded below 10. Month 3, day 5 gives "-03-05", and month
     * 11, day 12 gives "-11-12".
     */
    private void updateDate(int year, int month, int day) {
        selectedDay = String.valueOf(year) +
                "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
        // The header month is not padded: month 3 shows "年3月".
        tvDate.setText(year + "年" + month + "月");
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void loadData() {
        loadOrders();
    }

    /**
     * "-1" is the same code that the service screen gives its "all" tab.
     */
    private void loadOrders() {
        ((AppointmentPresenter) presenter).loadAllOrders("-1", selectedDay);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_appoint_schedule;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                calendarView.scrollToPre();
                break;
            case R.id.btn_right:
                calendarView.scrollToNext();
                break;
        }
    }

    @Subscribe
    public void onEvent(AppointListEvent event) {
        // Type 1002 reloads the selected day whatever presenter sent it.
        if (event.eventType == 1002) {
            loadOrders();
        }
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                //过滤当前的已预约
                List<AppointOrderItem> items = ((AppointmentPresenter) presenter).filterOrdersByStatus(1, event.docOderList);
                // The adapter gets the filtered orders plus the unfiltered total; for example, 5
                // orders with 2 at status 1 show 2 rows and the number 5, and a null list gives 0.
                adapter.setItemsWithNumber(items, event.docOderList == null ? 0 : event.docOderList.size());
                break;
            case 1001:
                showError(event);
                break;
        }
    }

}
