/*
 * Shows one family member's mood records for a single day and lets the user step a day back or
 * forward, or pick a date. The current day is held as a formatted string in date. The label, the
 * picker's starting value and each request all read that string, and every change to it triggers a
 * new request through MoodPresenter. Each MoodListEvent from this fragment's own presenter then
 * fills the list or shows the empty state. The menu action switches to the week statistics page.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MoodListEvent;
import com.valdeza.ehealth.ui.adapter.MotionAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MoodPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

/**
 * 心情统计 日页面
 */

public class MotionDayFragment extends BaseFragment implements View.OnClickListener {

    TextView dateView, prevView, nextView;
    RecyclerView recyclerView;

    MotionAdapter adapter;

    /**
     * Day being shown, as produced by DateUtil2.formatDate; it is used as both the start and the
     * end of each request.
     */
    String date;
    long familyId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_motion_day;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_motion_day;
    }

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 if no familyId was passed.
            familyId = bundle.getLong("familyId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.statistics);
    }

    @Override
    public void onCommitAction() {
        // Opens the week page with the same arguments and then runs the navigation action.
        ActivityLauncher.startCommonPageWithBundle(getContext(), MotionWeekFragment.class.getName(), getArguments());
        onNavigationClick();
    }

    public MoodPresenter buildPresenter() {
        return new MoodPresenter();
    }

    @Override
    public void initViews() {
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        prevView = (TextView) rootView.findViewById(R.id.tv_pre);
        nextView = (TextView) rootView.findViewById(R.id.tv_next);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        adapter = new MotionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        recyclerView.setAdapter(adapter);

        dateView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // The page starts on today's date.
        date = DateUtil2.formatDate(new Date().getTime());
        dateView.setText(date);
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        requestMotions();
    }

    public void requestMotions() {
        ((MoodPresenter) presenter).getUserMoodList(date, date, familyId);
    }

    @Override
    public void onClick(View view) {
        if (view == dateView) {
            showDatePicker(date);
        } else if (view == prevView || view == nextView) {
            // The date string is parsed, shifted and formatted again, so the label and the next
            // request stay in the same format.
            Calendar calendar = DateUtil2.parseDateToCalendar(date);
            // Calendar.add on DAY_OF_WEEK moves by whole days and carries into the month, e.g.
            // next from January 31 gives February 1.
            calendar.add(Calendar.DAY_OF_WEEK, (view == nextView ? 1 : -1));
            date = DateUtil2.formatDate(calendar.getTimeInMillis());
            dateView.setText(date);
            showLoading();
            requestMotions();
        }
    }

    @Subscribe
    public void onEvent(MoodListEvent event) {
        // Only answers to this fragment's own presenter are handled.
        if (event.presenter != presenter) {
            return;
        }
        // The loading indicator is hidden before branching, so both success and error clear it.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // A null or empty list shows the empty state; the adapter is only given rows when
                // there is at least one.
                if (event.dataList != null && event.dataList.size() > 0) {
                    adapter.setMotions(event.dataList);
                    pageStateLayout.showContent();
                } else {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Builds a year, month and day picker whose starting value is the given date string; picking a
     * date replaces the current day and reloads it.
     */
    public void showDatePicker(String date) {
        //时间选择器
        com.bigkoo.pickerview.TimePickerView pvTime = new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The qualified field name is needed because the callback parameter date hides the
                // field of the same name.
                MotionDayFragment.this.date = DateUtil2.formatDate(date.getTime());
                MotionDayFragment.this.dateView.setText(MotionDayFragment.this.date);
                showLoading();
                requestMotions();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("\u5e74", "\u6708", "\u65e5", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build();
        // The picker opens on the day currently shown rather than on today.
        Date dt = DateUtil2.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        pvTime.setDate(calendar);
        pvTime.show();
    }
}
