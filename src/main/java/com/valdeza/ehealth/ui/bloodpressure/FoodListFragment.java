/*
 * Lists meal records for the familyId page by page, grouped by date, with pull-to-refresh and
 * load-more both going through requestFoodList. isRefresh goes to FoodPresenter with each request:
 * true for a fresh load and false for load-more. onErrorMessage reads the same flag to decide how
 * to report a failure. Results come back as FoodListEvent, and code 1002, posted by the add and
 * detail pages, forces a fresh load. A toolbar date picker sets dateFilter and reloads; tapping a
 * row opens FoodDetailFragment, and the add button opens FoodAddFragment with this page's
 * arguments.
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
import com.valdeza.ehealth.event.FoodListEvent;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FoodDayAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FoodPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.toast.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FoodListFragment extends BaseFragment implements View.OnClickListener {

    CommonSwipeRefreshLayout refreshLayout;
    FoodDayAdapter adapter;
    /**
     * null until a date is picked, and passed to the presenter as it stands.
     */
    String dateFilter;
    long familyId;
    /**
     * Set before each request: true for the first load, a pull, a date change or event 1002, and
     * false for load-more.
     */
    boolean isRefresh = true;
    /**
     * Defaults to true; when false, the add button is hidden. The flag is also forwarded to the
     * detail page.
     */
    boolean editable = true;
    ImageButton btnAdd;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_food_list;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_date;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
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

    @Override
    public String getTitle() {
        return getString(R.string.food);
    }

    @Override
    public void onCommitAction() {
        showDatePicker();
    }

    public FoodPresenter newPresenter() {
        return new FoodPresenter();
    }

    @Override
    public void initViews() {
        btnAdd = (ImageButton) rootView.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        if (!editable) {
            btnAdd.setVisibility(View.GONE);
        }
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestFoodList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestFoodList();
            }
        });

        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new FoodDayAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The row's Food is read from the clicked view's tag, so FoodDayAdapter must tag
                // item views with their Food.
                Food food = (Food) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("food", food);
                bundle.putBoolean("editable", editable);
                ActivityLauncher.startCommonPageWithBundle(getContext(), FoodDetailFragment.class.getName(), bundle);
            }
        });

        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        isRefresh = true;
        // In this file, only the first load shows the full-page loading state; later reloads rely
        // on the swipe indicator.
        pageStateLayout.showLoading();
        requestFoodList();
    }

    private void requestFoodList() {
        ((FoodPresenter) presenter).loadFoodList(dateFilter, isRefresh, familyId);
    }

    @Subscribe
    public void onEvent(FoodListEvent event) {
        // Every event ends the pull spinner, including 1002, which then starts a new request.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showFoods(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
            case 1002:
                isRefresh = true;
                requestFoodList();
                break;
        }
    }

    public void showFoods(List<Food> dataList, boolean end) {
        // An empty batch switches the whole page to the empty state; otherwise the presenter
        // groups the records by date for the adapter.
        if (dataList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setFoodDays(((FoodPresenter) presenter).groupByDate(dataList));
        }
        // end stops further load-more; otherwise the footer is reset for the next page.
        if (end) {
            refreshLayout.setNoMore();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A load-more failure is shown in the list footer, while a failure during a refresh
        // appears as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFailed();
        } else {
            ToastUtil.showToast(getContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnAdd is registered with this listener, so no id check is needed; passing this
        // page's arguments carries familyId to the add page.
        ActivityLauncher.startCommonPageWithBundle(getContext(), FoodAddFragment.class.getName(), getArguments());
    }

    public void showDatePicker() {
        TimePickerView.Builder builder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked day is compared with the current moment as a whole, so any date after
                // now is refused.
                long time = date.getTime();
                boolean after = time > new Date().getTime();
                if (after) {
                    ToastUtil.showToast(getContext(), "不能选择大于当前的时间!");
                    return;
                }
                // The picked day becomes the filter, and the list restarts from the first page.
                dateFilter = DateUtil2.formatDate(time);
                isRefresh = true;
                requestFoodList();
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f);

        final TimePickerView pvTime = builder.build();

        Date date = DateUtil2.parseDate(null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        pvTime.setDate(calendar);
        pvTime.show();
    }
}
