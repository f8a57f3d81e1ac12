/*
 * Shows a family member's mood records over one of three ranges chosen by tabs: the last seven
 * days, the last month, or all records. The active range is kept as a string key. Each non-empty
 * result is cached under that key, so returning to a tab shows the stored list without a new
 * request. A request for a range that has no cached list goes through MoodPresenter, and its
 * MoodListEvent is stored under whichever range is active when it arrives. The menu action
 * switches to the day page.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MoodListEvent;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.ui.adapter.MotionAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MoodPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 情绪统计 周页面
 */

public class MotionWeekFragment extends BaseFragment {

    TextView weekView, monthView, allView;
    RecyclerView recyclerView;

    MotionAdapter adapter;

    long familyId;

    //数据缓存
    String range = "week";
    /**
     * Results per range key; only non-empty lists are stored, and nothing in this class clears
     * them.
     */
    Map<String, List<MotionInfo>> motionsByRange = new HashMap<>();
    /**
     * Marks only the clicked tab as selected and reads the new range from that view's tag, which
     * is expected to be one of the keys that requestRangeMotions checks.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            weekView.setSelected(v == weekView);
            monthView.setSelected(v == monthView);
            allView.setSelected(v == allView);
            range = (String) v.getTag();
            // a pending answer belongs to the range left behind, so it is dropped
            presenter.subscriptions.clear();
            showRangeMotions();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_motion_week;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_motion_week;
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
    public void onCommitAction(){
        // Opens the day page with the same arguments and then runs the navigation action.
        ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDayFragment.class.getName(), getArguments());
        onNavigationClick();
    }

    public MoodPresenter buildPresenter() {
        return new MoodPresenter();
    }

    @Override
    public void initViews() {
        weekView = (TextView) rootView.findViewById(R.id.tv_week);
        monthView = (TextView) rootView.findViewById(R.id.tv_month);
        allView = (TextView) rootView.findViewById(R.id.tv_all);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        adapter = new MotionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        recyclerView.setAdapter(adapter);

        weekView.setOnClickListener(tabClickListener);
        monthView.setOnClickListener(tabClickListener);
        allView.setOnClickListener(tabClickListener);

        // The week tab starts selected to match the initial range value week.
        weekView.setSelected(true);

        super.initViews();
    }

    private void showRangeMotions() {
        // A cached list is shown at once; a miss falls through to a new request.
        List<MotionInfo> motions = motionsByRange.get(range);
        if (motions == null) {
            requestRangeMotions();
        } else {
            adapter.setMotions(motions);
            pageStateLayout.showContent();
        }
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        requestRangeMotions();
    }

    private void requestRangeMotions() {
        // Every range ends today; only the start differs.
        String end = DateUtil2.formatDate(new Date().getTime());
        String start = null;
        Calendar calendar = Calendar.getInstance();
        // With week, start is seven days back, e.g. May 15 gives May 8. With month, start is one
        // month back; Calendar clamps the day, so March 31 gives the last day of February. Any
        // other key leaves start null, which requests all records.
        if (range.equals("week")) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            start = DateUtil2.formatDate(calendar.getTimeInMillis());
        } else if (range.equals("month")) {
            calendar.add(Calendar.MONTH, -1);
            start = DateUtil2.formatDate(calendar.getTimeInMillis());
        }
        ((MoodPresenter) presenter).getUserMoodList(start, end, familyId);
    }

    @Subscribe
    public void onEvent(MoodListEvent event) {
        // Only answers to this fragment's own presenter are handled.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                if (event.dataList != null && event.dataList.size() > 0) {
                    // The result is stored under the active range; answers for a range left
                    // behind were dropped with its request.
                    motionsByRange.put(range, event.dataList);
                    adapter.setMotions(event.dataList);
                    pageStateLayout.showContent();
                } else {
                    // An empty result is not cached, so selecting the same tab again asks the
                    // server again.
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
