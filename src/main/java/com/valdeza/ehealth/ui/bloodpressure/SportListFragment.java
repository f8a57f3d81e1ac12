/*
 * Lists sport records for one family member and one month, with pull-to-refresh, a month picker as
 * the commit action and an add button. loadData, refreshes and month picks all call
 * requestSportList, which asks SportPresenter for records matching the current date and familyId.
 * Results come back as SportListEvent: codes 1000 and 1001 handle the load, while 1 and 2 add or
 * remove a single record through the presenter's list. When "editable" is false, the add button is
 * hidden and the flag is passed on to detail pages.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SportListEvent;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.SportData;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SportDataAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SportPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.toast.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类介绍:运动数据列表
 */
public class SportListFragment extends BaseFragment {
    /**
     * Year-month string set by the picker through formatYearMonth; until a month is picked it is
     * null, and loadSports receives null.
     */
    String date;
    ImageButton addButton;

    CommonSwipeRefreshLayout refreshLayout;
    SportDataAdapter adapter;
    long familyId;
    /**
     * Defaults to true; the argument changes it only when the key exists.
     */
    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return createSportPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            familyId = bundle.getLong("familyId");
            editable = bundle.getBoolean("editable",editable);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.sport);
    }

    @Override
    public void onCommitAction() {
        showDatePicker();
    }

    public SportPresenter createSportPresenter() {
        return new SportPresenter();
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_date;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sport_list;
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSportList();
            }
        });
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SportDataAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The Sport comes from the clicked view's tag, not from the position.
                Sport sport = (Sport) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("sport", sport);
                bundle.putBoolean("editable", editable);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SportDetailFragment.class.getName(), bundle);
            }
        });
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        // Load-more is ended once here and nothing in this fragment reopens it; every update comes
        // from loadSports or from the single add and delete events.
        refreshLayout.loadMoreEnd();
        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards this page's own arguments, so SportAddFragment receives the same
                // familyId and editable flag.
                ActivityLauncher.startCommonPageWithBundle(getContext(), SportAddFragment.class.getName(), getArguments());
            }
        });
        if(!editable){
            addButton.setVisibility(View.GONE);
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        requestSportList();
    }

    private void requestSportList() {
        ((SportPresenter) presenter).loadSports(date, familyId);
    }

    @Subscribe
    public void onEvent(SportListEvent event) {
        // The refresh spinner stops for every event code, including the add and delete codes.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                List<SportData> sports = ((SportPresenter) presenter).getSportList();
                // A null or empty list shows the empty view, and the adapter keeps its previous
                // data.
                if (sports == null || sports.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                    adapter.setSports(sports);
                }
                break;
            case 1001:
                showError(event);
                break;
            // Codes 1 and 2 ask the presenter to add or remove event.sport and then show the list
            // it returns; an add always shows content, and a delete shows the empty view once the
            // list is empty.
            case 1:
                pageStateLayout.showContent();
                sports = ((SportPresenter) presenter).addSport(event.sport);
                adapter.setSports(sports);
                break;
            case 2:
                sports = ((SportPresenter) presenter).deleteSport(event.sport);
                adapter.setSports(sports);
                if(sports == null || sports.size() == 0){
                    pageStateLayout.showEmpty();
                }
                break;
        }
    }

    public void showDatePicker() {
        TimePickerView pickerView = new TimePickerView.Builder(getActivity(),
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        //选中事件回调
                        if (date.getTime() > new Date().getTime()) {
                            ToastUtil.show(getContext(), "不能选择大于当前的时间!");
                            return;
                        }
                        // Stores the month, then reloads at once with the same familyId.
                        SportListFragment.this.date = DateUtil2.formatYearMonth(date);
                        requestSportList();
                    }
                })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("年", "月", "", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build();
        // The picker opens at the Date that DateUtil2.parseDate returns for null.
        Date d = DateUtil2.parseDate(null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        pickerView.setDate(calendar);
        pickerView.show();
    }
}
