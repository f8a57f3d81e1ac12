/*
 * Shows a month calendar of follow-up visits and, below it, the visit users for the selected day,
 * kept in step through a VisitPresenter and EventBus events. Picking a day or paging months
 * rewrites selectedMonth and the header, then asks the presenter for that day's visit users.
 * Results come back as VisitUserListEvent and fill the list adapter. Every resume also requests a
 * census, whose CensusEvent is turned into marked days on the calendar. Clicks on list rows open
 * either the patient list or a visit detail page, built from the shared selectedMonth and the
 * adapter's data.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.valdeza.ehealth.event.VisitUserListEvent;
import com.valdeza.ehealth.model.entity.followup.VisitUser;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.VisitListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.VisitPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FollowUpCalendarFragment extends BaseFragment implements View.OnClickListener {
    TextView dateText;
    ImageView prevButton, nextButton;
    RecyclerView recyclerView;
    CalendarView calendarView;
    CalendarLayout calendarLayout;

    VisitListAdapter adapter;

    /**
     * Holds the full "year-MM-day" string built by updateDate, not only a month; it feeds both the
     * list query and the future-date check on row clicks.
     */
    String selectedMonth;

    @Override
    public String getTitle() {
        return getString(R.string.follow_up_calendar);
    }

    @Override
    public void onCommitAction() {
        // Smooth-scrolls the calendar back to the current date, which in turn fires the
        // date-selected listener and reloads the list.
        calendarView.scrollToCurrent(true);
    }


    @Nullable
    @Override
    public VisitPresenter createPresenter() {
        return new VisitPresenter();
    }


    @Override
    public void initViews() {
        prevButton = (ImageView) rootView.findViewById(R.id.btn_left);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        nextButton = (ImageView) rootView.findViewById(R.id.btn_right);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.common_bg, getContext(), R.dimen.divider, 0));
        adapter = new VisitListAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                if (view.getId() == R.id.item_total) {
                    //跳转到患者列表
                    ActivityLauncher.startCommonPage(getContext(), VisitUserListFragment.class.getName());
                } else {
                    // Compares the selected day against today by raw milliseconds; any positive
                    // difference means the selected day lies after today, and the row click is
                    // ignored.
                    Date date1 = DateUtil2.parseDate(selectedMonth);
                    Date date2 = DateUtil2.getToday();
                    if (date1.getTime() - date2.getTime() > 0) {//大于今天不能点击
                        return;
                    }
                    // The adapter position is reduced by one before it is looked up in the
                    // adapter's visit users, so position 0 never maps to a visit user here.
                    VisitUser visitUser = adapter.getVisitUser(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", visitUser.userObj.userId);
                    bundle.putParcelable("baseVisit", visitUser);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), VisitDetailFragment.class.getName(), bundle);
                }
            }
        });

        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Calendar calendar, boolean isClick) {
                // Any selection, whether by tap or by scrolling months, updates the date string
                // first so that loadEvents queries the newly selected day.
                updateDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                loadEvents();
            }
        });


        // Seeds selectedMonth with today's date, so any loadEvents after this point has a non-null
        // day to send.
        updateDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());

        // Deferred with post so the collapse runs on a later UI-thread pass instead of inside
        // initViews.
        calendarLayout.post(new Runnable() {
            public void run() {
                calendarLayout.shrink();
            }
        });

        super.initViews();
    }



    private void updateDate(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        // Only the month is zero-padded: month 3 with day 5 gives "-03-5", while day 15 gives
        // "-03-15".
        sb.append(year).append("-").append(month < 10 ? "0" + month : month).append("-").append(day);
        selectedMonth = sb.toString();
        // The header shows only year and month, even though the stored string also carries the
        // day.
        dateText.setText(year + "年" + month + "月");
    }

    @Override
    public void loadData() {
        loadEvents();
    }

    private void loadEvents(){
        ((VisitPresenter) presenter).loadVisitUsers(0, selectedMonth);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the calendar markers are refreshed each time the page comes
        // back into view.
        super.onResume();
        ((VisitPresenter) presenter).loadVisitCensus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow_up_schedule;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_today;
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
    public void onEvent(VisitUserListEvent event) {
        // Type 1002 reloads the list no matter which presenter posted the event, so this check
        // comes before the presenter filter.
        if(event.eventType==1002){
            loadEvents();
        }

        if (event.presenter != presenter) {
            return;
        }

        switch (event.eventType) {
            case 1000:
                // The same result list is split by status 0 and status 1, and both parts go to the
                // adapter together with the server total for the selected day.
                List<VisitUser> retains = ((VisitPresenter) presenter).filterByStatus(0, event.dataList);
                List<VisitUser> dones = ((VisitPresenter) presenter).filterByStatus(1, event.dataList);

                adapter.setData(selectedMonth, retains, dones, event.total);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CensusEvent event) {
        // Not filtered by presenter, so a census from any sender replaces the markers; clearing
        // first stops days from an older census from staying marked.
        if (event.eventType != 1000) {
            return;
        }
        calendarView.clearSchemeDate();
        calendarView.setSchemeDate(((VisitPresenter) presenter).toCalendarDays(event.dataList));
    }

}
