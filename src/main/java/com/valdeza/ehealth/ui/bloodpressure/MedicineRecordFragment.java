/*
 * Lists a family's medicines with pull-to-refresh, and lets an editable page add an entry, open
 * one, or delete one by swiping. A tab button switches to MedicineLogFragment. familyId and
 * editable come from the arguments. Loading goes through MedicinePresenter.getMedicineList and the
 * results arrive as MedicineListEvent. Deletes come back as DelMedicationEvent and trigger a full
 * reload. After each successful list load the presenter's scheduleReminders is called. Load-more
 * is ended as soon as the adapter is set, so only pull-to-refresh or an event reloads the list.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DelMedicationEvent;
import com.valdeza.ehealth.event.MedicineListEvent;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.ui.adapter.MedicineAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MedicinePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 用药记录
 */
public class MedicineRecordFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    CommonSwipeRefreshLayout refreshLayout;

    MedicineAdapter adapter;


    @ViewInject(R.id.rbtn_mediacation_log)
    RadioButton logTabButton;

    @ViewInject(R.id.btn_add_mediacation_clock)
    Button addButton;

    long familyId;

    boolean editable = true;

    /**
     * Builds one delete item for the right side of every row: red, 80dp wide, with height -1, the
     * value of MATCH_PARENT. It is installed only when the page is editable.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setWidth(DensityUtil.dip2px(getContext(), 80.0F));
            deleteItem.setHeight(-1);
            deleteItem.setTextSize(16);
            deleteItem.setText(R.string.delete);
            deleteItem.setBackgroundColorResource(R.color.red);
            deleteItem.setTextColorResource(R.color.white);

            rightMenu.addMenuItem(deleteItem);
        }
    };

    @Override
    public BasePresenter createPresenter() {
        return createMedicinePresenter();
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
        return getString(R.string.medical_notify);
    }


    public MedicinePresenter createMedicinePresenter() {
        return new MedicinePresenter();
    }

    @Override
    public void initViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));

        adapter = new MedicineAdapter();

        refreshLayout.setLayoutManager(layoutManager);

        addButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        // The wrapper is built here but given to refreshLayout only at the end of initViews, after
        // the swipe listeners are set up.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);

        refreshLayout.setClipToPadding(getResources().getDimensionPixelSize(R.dimen.divider_10));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without switching the page into its loading state.
                loadMedicines();
            }
        });

        logTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the tab in MedicineLogFragment: it opens the log page with the same
                // arguments and closes this page.
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineLogFragment.class.getName(), getArguments());
                onNavigationClick();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add path passes this page's arguments, with no "medication" entry; a row tap
                // instead passes the chosen MedicineInfo together with familyId.
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineDetailFragment.class.getName(), getArguments());
            }
        });

        // The swipe menu and row taps are wired only when editable, so a read-only page can
        // neither delete entries nor open them.
        if (editable) {
            // The cast requires refreshLayout's inner list to be a SwipeMenuRecyclerView.
            SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) refreshLayout.getRecyclerView();

            recyclerView.setSwipeMenuCreator(menuCreator);
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    menuBridge.closeMenu();

                    // The adapter position of the swiped row picks the MedicineInfo, whose mhisId
                    // is sent for deletion. The loading overlay stays up until a
                    // DelMedicationEvent hides it.
                    int pos = menuBridge.getAdapterPosition();

                    MedicineInfo info = adapter.getItem(pos);

                    showLoading();

                    ((MedicinePresenter) presenter).deleteMedicine(info.mhisId);
                }
            });

            recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    MedicineInfo info = adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("medication", info);
                    bundle.putLong("familyId", familyId);

                    ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineDetailFragment.class.getName(), bundle);
                }
            });
        }

        refreshLayout.setAdapter(loadMoreAdapter);
        // Ending load-more right away means reaching the bottom of the list never asks for another
        // page.
        refreshLayout.loadMoreEnd();

        super.initViews();
    }

    public void loadMedicines() {
        ((MedicinePresenter) presenter).getMedicineList(familyId);
    }

    @Subscribe
    public void onEvent(DelMedicationEvent event) {
        // This hides the overlay shown by the swipe delete, for both success and failure.
        hideLoading();

        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "");
                // A successful delete reloads the whole list through loadData, which shows the
                // page loading state again.
                loadData();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void loadData() {
        // Unlike pull-to-refresh, this first shows the page loading state, which the next
        // MedicineListEvent replaces with either the empty or the content state.
        pageStateLayout.showLoading();
        loadMedicines();
    }

    @Subscribe
    public void onEvent(MedicineListEvent event) {

        // The spinner is stopped for every MedicineListEvent, since this handler makes no
        // presenter check.
        refreshLayout.setRefreshing(false);

        switch (event.eventType) {
            case 1000:
                List<MedicineInfo> medicineInfos = event.dataList;
                // A null or empty list shows the empty state, and the list is still passed to the
                // adapter as it is, even when null.
                if (medicineInfos == null || medicineInfos.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                }
                // scheduleReminders runs after each successful load, once the adapter holds the
                // new list.
                adapter.setMedicines(medicineInfos);
                ((MedicinePresenter) presenter).scheduleReminders();
                break;
            case 1001:
                showError(event);
                break;
            // Type 1002 reloads quietly, without showing the loading state.
            case 1002:
                loadMedicines();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mediacation_record;
    }
}
