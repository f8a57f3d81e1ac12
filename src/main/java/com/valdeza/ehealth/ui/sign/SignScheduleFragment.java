/*
 * Shows a month calendar with marked dates and, below it, the sign items for the selected date;
 * tapping an item opens an edit page. currentDate, built by showDate, is the shared key: date
 * selection and loadData request the items for it, and onResume requests census data for it.
 * SignSchedulePresenter answers with SignItemDateEvent, whose cached items are split into relation
 * and self lists, and with CensusEvent, whose list becomes the calendar's marked dates.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Calendar;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CensusEvent;
import com.valdeza.ehealth.event.SignItemDateEvent;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.model.entity.sign.UserSignItemInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignItemAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignSchedulePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 标签管控，日历选择控制器
 */
public class SignScheduleFragment extends BaseFragment implements View.OnClickListener {
    ImageView btnPrevMonth, btnNextMonth;
    TextView dateText;
    RecyclerView recyclerView;
    SignItemAdapter itemAdapter;

    CalendarView calendarView;
    CalendarLayout calendarLayout;

    /**
     * Built as year-month-day from the calendar's values, with no zero padding; every presenter
     * request uses it.
     */
    String currentDate;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.sign_date);
    }

    public SignSchedulePresenter buildPresenter() {
        SignSchedulePresenter presenter = new SignSchedulePresenter();
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_schedule1;
    }

    @Override
    public void initViews() {
        btnPrevMonth = (ImageView) rootView.findViewById(R.id.btn_left);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        btnNextMonth = (ImageView) rootView.findViewById(R.id.btn_right);
        btnPrevMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.common_bg, getContext(), R.dimen.divider, 0));
        itemAdapter = new SignItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Adapter positions run one ahead of the item list, so position 1 reads item 0.
                UserSignItemInfo signItem = itemAdapter.getItem(position - 1);
                SignItemInfo signItemInfo = signItem.signItemObj;
                // Type is 1 when exeDr is 0 and 2 otherwise; the update page receives it.
                int type = 1;
                if (signItemInfo.exeDr != 0) {
                    type = 2;
                }
                Bundle bundle =  new Bundle();
                bundle.putInt("type", type);
                bundle.putParcelable("signItemInfo", signItemInfo);
                bundle.putParcelable("signInfo", signItem.basSignObj);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignItemUpdateFragment.class.getName(), bundle);
            }
        });

        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendarDate, boolean isClick) {
                // currentDate is updated before the request, so each selection loads items for the
                // day just selected.
                showDate(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay());
                //获取日程相关标签
                requestSchedule();
            }
        });

        // currentDate must be set before loadData or onResume uses it; it starts from the
        // calendar's current day.
        showDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        // Posted to the view's message queue so shrink runs after the current layout pass, leaving
        // the calendar collapsed at first.
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                calendarLayout.shrink();
            }
        });
        super.initViews();
    }

    private void showDate(int year, int month, int day) {
        currentDate = year + "-" + month + "-" + day;
        // The header shows only the year and month.
        dateText.setText(year + "年" + month + "月");
    }


    @Override
    public void loadData() {
        requestSchedule();
    }

    private void requestSchedule() {
        ((SignSchedulePresenter) presenter).loadSignItems(currentDate);
    }

    @Override
    public void onResume() {
        // Census is reloaded on every resume, so the marks update after returning from another
        // page.
        super.onResume();
        ((SignSchedulePresenter) presenter).loadCensus(currentDate);
    }

    @Override
    public void onClick(View v) {
        //日历上下月切换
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
    public void onEvent(SignItemDateEvent event) {
        // Type 1002 reloads for events from any presenter; the check below limits load results to
        // this fragment's presenter.
        if(event.eventType == 1002){
            //刷新数据
            requestSchedule();
        }
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                //关联签约的数据情况显示
                List<UserSignItemInfo> relationData = ((SignSchedulePresenter) presenter).getSignItems(false, currentDate);
                List<UserSignItemInfo> selfData = ((SignSchedulePresenter) presenter).getSignItems(true, currentDate);
                itemAdapter.setData(relationData, selfData);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CensusEvent event) {
        if (event.eventType == 1000) {
            // Old marks are cleared first, so dates missing from the new census lose their mark.
            calendarView.clearSchemeDate();
            //mark date
            calendarView.setSchemeDate(((SignSchedulePresenter) presenter).buildSchemeDates(event.dataList));
        }
    }
}
