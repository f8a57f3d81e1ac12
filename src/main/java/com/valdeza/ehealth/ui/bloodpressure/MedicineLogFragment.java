/*
 * Shows a family's medication log for one selected day, under a month calendar. The selected date
 * is kept as a string from DateUtil2.formatDateNoPad. It starts as today, and each calendar day
 * click changes it and reloads the logs through MedicinePresenter, whose answers arrive as
 * MedicineLogListEvent. markDays walks the days of the displayed month and gives a click handler
 * only to days inside some cached medicine's start-to-end range. Every other day is left with no
 * handler. monthOffset records how far the displayed month is from the month held in calendar. The
 * clock-record tab replaces this page with MedicineRecordFragment.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MedicineLogListEvent;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.service.MedicineCache;
import com.valdeza.ehealth.ui.adapter.MedicineLogAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MedicinePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import io.blackbox_vision.materialcalendarview.internal.data.Day;
import io.blackbox_vision.materialcalendarview.internal.utils.CalendarUtils;
import io.blackbox_vision.materialcalendarview.view.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 用药记录
 */
public class MedicineLogFragment extends BaseFragment {

    MedicineLogAdapter medicineLogAdapter;

    @ViewInject(R.id.rbtn_clock_record)
    RadioButton clockRecordButton;

    @ViewInject(R.id.btn_add_mediacation_clock)
    Button addClockButton;

    @ViewInject(R.id.calendar_view)
    CalendarView calendarView;

    @ViewInject(R.id.tv_date)
    TextView dateView;

    @ViewInject(R.id.rv_logs)
    RecyclerView logList;

    /**
     * Set once in initViews to the current time and never moved; month changes are expressed
     * through monthOffset relative to it.
     */
    Calendar calendar;

    long familyId;

    /**
     * Sent to the presenter as the query date and handed to the detail page as "startDate".
     */
    private String selectedDate; //选择的日期

    /**
     * 0 means the month of calendar; -1 is the month before and 1 the month after.
     */
    int monthOffset = 0;

    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return createLogPresenter();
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

    public MedicinePresenter createLogPresenter() {
        return new MedicinePresenter();
    }

    @Override
    public void initViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        logList.setLayoutManager(layoutManager);

        medicineLogAdapter = new MedicineLogAdapter();
        logList.setAdapter(medicineLogAdapter);
        logList.setNestedScrollingEnabled(false);
        logList.setClipToPadding(true);

        // A read-only page still lists logs but hides the add-clock button.
        addClockButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        clockRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the medicine list with the same arguments and then closes this page, so
                // the two tabs replace each other instead of stacking up.
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineRecordFragment.class.getName(), getArguments());
                onNavigationClick();
            }
        });

        addClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Hands the detail page the logs currently in the adapter, which are those loaded
                // for the selected day.
                bundle.putParcelableArrayList("medicineLogs", medicineLogAdapter.getLogs());
                bundle.putString("startDate", selectedDate);
                bundle.putLong("familyId", familyId);

                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineLogDetailFragment.class.getName(), bundle);
            }
        });

        calendar = Calendar.getInstance(Locale.getDefault());

        calendarView.setFirstDayOfWeek(Calendar.SUNDAY)
                .setOnDateClickListener(new CalendarView.OnDateClickListener() {
                    @Override
                    public void onDateClick(@NonNull Date date) {
                        LogUtil.i("onDateClick " + date.toGMTString());
                        // The clicked date is formatted, shown in the header, and used at once to
                        // reload the logs.
                        selectedDate = DateUtil2.formatDateNoPad(date.getTime());
                        dateView.setText(selectedDate);

                        loadLogs();
                    }
                }).setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
                    @Override
                    public void onMonthChange(@NonNull Date date) {
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        int year1 = cal.get(Calendar.YEAR);
                        int month1 = cal.get(Calendar.MONTH);
                        // Counts whole months between the two: with calendar in November (MONTH
                        // 10) and the new month being February (MONTH 1) of the next year, the
                        // offset is 1 * 12 + (1 - 10) = 3.
                        monthOffset = (year1 - year) * 12 + (month1 - month);
                        markDays();
                    }
                });

        // markDays runs after this update and looks up the day containers inside calendarView by
        // their tags.
        calendarView.update(calendar);

        // 设置初始选中的日期
        selectedDate = DateUtil2.formatDateNoPad(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());

        // The header starts with today's date, matching the selectedDate set just above.
        dateView.setText(selectedDate);


        markDays();

        super.initViews();
    }

    public void markDays() {
        // The i-th day in this list is paired with the view tagged with the day_of_month_container
        // string plus i + 1, so the list order must match the tag numbering, starting at 1.
        List<Day> days = CalendarUtils.obtainDays(calendar, monthOffset);

        for (int i = 0; i < days.size(); i++) {
            Day day = days.get(i);

            ViewGroup dayView = (ViewGroup) calendarView.findViewWithTag(getContext().getString(R.string.day_of_month_container) + (i+1));

            // Any earlier handler is cleared first, so a day stays unclickable unless a medicine
            // range covers it again in this pass.
            dayView.setOnClickListener(null);

            // 本地查询用药时间
            // 设置点击事件

            List<MedicineInfo> medicines = MedicineCache.getMedicineList();

            // With no cached medicines, every day is left without a click handler.
            if (medicines == null || medicines.size() <= 0)
                continue;

            boolean found = false;

            for (MedicineInfo info : medicines) {
                String start = info.getTimeStart();
                String end = info.getTimeEnd();

                Date startDate = DateUtil2.parseDate(start);
                Date endDate = DateUtil2.parseDate(end);

                // dif is used as the number of one-day steps after the start date. A start on the
                // 3rd and an end on the 5th give dif 2, so j runs 0 to 2 and checks the 3rd, the
                // 4th and the 5th. When dif is 0 or less, only the start date is compared.
                int dif = DateUtil2.dayOfYearDifference(startDate, endDate);

                Calendar calendar1 = Calendar.getInstance();

                calendar1.setTime(startDate);

                int year = calendar1.get(Calendar.YEAR);

                int month = calendar1.get(Calendar.MONTH);

                int dayOfMonth = calendar1.get(Calendar.DAY_OF_MONTH);

                if (dif > 0) {
                    for (int j = 0; j < dif + 1; j++) {
                        if (j != 0) {
                            // At j = 0 the start day itself is checked; each later step adds one
                            // day, and Calendar carries the change over into the next month or
                            // year.
                            calendar1.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        int year1 = calendar1.get(Calendar.YEAR);

                        int month1 = calendar1.get(Calendar.MONTH);

                        int dayOfMonth1 = calendar1.get(Calendar.DAY_OF_MONTH);

                        // Day.getMonth is compared directly with Calendar.MONTH, which is
                        // zero-based, so both must count months the same way for a match.
                        if (year1 == day.getYear() &&
                                month1 == day.getMonth() &&
                                dayOfMonth1 == day.getDay()) {

                            // 设置选取点击
                            dayView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click is passed to calendarView.onClick, so the calendar
                                    // handles it as its own day click.
                                    calendarView.onClick(v);
                                }
                            });

                            found = true;
                            break;
                        }
                    }
                } else {
                    if (year == day.getYear() &&
                            month == day.getMonth() &&
                            dayOfMonth == day.getDay()) {

                        // 设置选取点击
                        dayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                calendarView.onClick(v);
                            }
                        });

                        break;
                    }
                }

                // A match inside a range breaks only the inner day loop, so this check is needed
                // to stop scanning further medicines.
                if (found)
                    break;

                LogUtil.i(dif + "");
            }
        }
    }

    public void loadLogs() {
        // The indicator shown here is hidden by onEvent when any MedicineLogListEvent arrives.
        showLoading();
        ((MedicinePresenter) presenter).getMedicineLogList(selectedDate, familyId);
    }

    @Override
    public void loadData() {
        // selectedDate is reset to today before loading, so each loadData call lists today's logs
        // whatever day was picked, and dateView is left as it was.
        super.loadData();

        // 设置初始选中的日期
        selectedDate = DateUtil2.formatDateNoPad(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());

        loadLogs();
    }

    @Subscribe
    public void onEvent(MedicineLogListEvent event) {
        // No presenter check is made, so any MedicineLogListEvent posted while this fragment is
        // subscribed ends up here.
        hideLoading();

        switch (event.eventType) {
            case 1000:
                medicineLogAdapter.setLogs(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
            // Type 1002 carries a single log that is added to the list already shown; a null log
            // is ignored.
            case 1002:
                MedicineLog log = event.medicineLog;
                if (log != null) {
                    medicineLogAdapter.addLog(log);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mediacation_log;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
