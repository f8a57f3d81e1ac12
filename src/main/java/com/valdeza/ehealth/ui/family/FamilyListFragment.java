/*
 * Lists the user's family members in a pull-to-refresh recycler backed by FamilyPresenter's static
 * family cache. Rows can be swiped to delete, tapped to open the detail page, or toggled with a
 * switch that flips dataEditStatus and sends an update. loadData and pull-to-refresh request the
 * list, and the presenter replies with FamilyListEvent, FamilyDelEvent and FamilyDataUpdateEvent.
 * Each reply ends in an adapter reload, a row removal, or a switch between the empty and content
 * page states. The cache is read through getFamilyCache and cleared when this fragment is
 * destroyed.
 */
package com.valdeza.ehealth.ui.family;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyDataUpdateEvent;
import com.valdeza.ehealth.event.FamilyDelEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FamilyAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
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

import org.greenrobot.eventbus.Subscribe;

public class FamilyListFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;
    FamilyAdapter adapter;

    @Override
    public BasePresenter createPresenter() {
        return createListPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_family);
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_family_add;
    }

    public FamilyPresenter createListPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public void onCommitAction() {
        // Opens FamilyAddFragment in the common page, the same target as the empty-page button.
        ActivityLauncher.startCommonPage(getContext(), FamilyAddFragment.class.getName());
    }

    @Override
    public void initViews() {
        pageStateLayout.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startCommonPage(getContext(), FamilyAddFragment.class.getName());
            }
        });
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull re-requests the whole list; the spinner is stopped when this presenter's
        // FamilyListEvent arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((FamilyPresenter) presenter).loadFamilyList();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(),
                R.dimen.divider_5, 0));
        adapter = new FamilyAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                FamilyInfo familyInfo = adapter.getFamily(position);
                // The tv_go button's own text picks the target. The ID-card prompt opens the
                // detail page with mode 0, the auth prompt opens it with mode 3, and any other
                // text does nothing.
                if (view.getId() == R.id.tv_go) {
                    String tag = ((TextView) view).getText().toString();
                    if (tag.equals(getString(R.string.go_input_idcard))) {
                        ActivityLauncher.openFamilyDetail(getContext(), familyInfo, 0);
                    } else if (tag.equals(getString(R.string.go_auth))) {
                        ActivityLauncher.openFamilyDetail(getContext(), familyInfo, 3);
                    }
                } else if (view.getId() == R.id.iv_switch) {
                    showLoading();
                    // A selected switch sends 0 and an unselected one sends 1, so each tap asks
                    // for the opposite of what is shown. The view itself is not changed here; the
                    // adapter reloads once the update succeeds.
                    familyInfo.dataEditStatus = view.isSelected() ? 0 : 1;
                    ((FamilyPresenter) presenter).updateFamily(familyInfo);
                }

            }
        });
        // The wrapper is what gets installed on the refresh layout near the end of setup.
        // FamilyAdapter stays reachable through the adapter field for getFamily and reloads.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        // The cast relies on the refresh layout hosting a SwipeMenuRecyclerView.
        SwipeMenuRecyclerView menuRecyclerView = (SwipeMenuRecyclerView) refreshLayout.getRecyclerView();
        // 设置菜单创建器
        menuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置菜单Item点击监听
        menuRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge closeable) {
                // The menu is closed before the dialog opens, and the row's position and familyId
                // are captured now for the delete request.
                closeable.closeMenu(); // 关闭被点击的菜单
                int position = closeable.getAdapterPosition();
                FamilyInfo familyInfo = adapter.getFamily(position);
                showDeleteDialog(position, familyInfo.familyId);
            }
        });

        menuRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                ActivityLauncher.openFamilyDetail(getContext(), adapter.getFamily(position), 0);
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.finishSetup();
        super.initViews();
    }

    /**
     * The position travels with the delete request and comes back as FamilyDelEvent.delPosition,
     * the row removed on success. Delete is the left button in black and retain the right one in
     * the primary colour; both dismiss the dialog.
     */
    private void showDeleteDialog(int position, long familyId) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.confirm_delete_family), null);
        dialog.setLeftButton(getString(R.string.delete), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading();
                ((FamilyPresenter) presenter).deleteFamily(position, familyId);
            }
        });
        dialog.setRightButton(getString(R.string.retain), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void loadData() {
        // The full-page loading state lasts until this presenter's first FamilyListEvent switches
        // to content, empty or error.
        pageStateLayout.showLoading();
        ((FamilyPresenter) presenter).loadFamilyList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are reloaded each time the page resumes, so changes made while another page was on
        // top show up.
        adapter.loadFamilies();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FamilyPresenter's family cache is static, so it is cleared only here when this page is
        // destroyed, not after each request.
        FamilyPresenter.clearCache();
    }

    @Subscribe
    public void onEvent(FamilyListEvent event) {
        // Type 1002 is handled for events from any presenter, before the ownership check, so a
        // list change raised elsewhere also reloads these rows.
        if (event.eventType == 1002) {
            adapter.loadFamilies();
            if (FamilyPresenter.getFamilyCache().size() > 0) {
                pageStateLayout.showContent();
            }
        }
        if (event.presenter != presenter) {
            return;
        }
        // Only this presenter's own events stop the refresh spinner.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                if (FamilyPresenter.getFamilyCache().size() > 0) {
                    pageStateLayout.showContent();
                    adapter.loadFamilies();
                } else {
                    // A successful load with an empty cache shows the empty page, whose button
                    // leads to the add page.
                    pageStateLayout.showEmpty(R.string.empty_family_tip, R.drawable.ic_empty_family, true, R.string.go_add_family);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(FamilyDelEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                adapter.onItemRemoved(event.delPosition);
                // After removing the row at the event's position, the empty page appears once the
                // cache holds no members.
                if (FamilyPresenter.getFamilyCache().size() == 0) {
                    pageStateLayout.showEmpty(R.string.empty_family_tip, R.drawable.ic_empty_family, true,
                            R.string.go_add_family);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(FamilyDataUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // A successful switch update reloads all rows rather than patching one.
                adapter.loadFamilies();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Every row type gets the same single right-side delete button, 80dp wide and as tall as the
     * row.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setWidth(DensityUtil.dp2px(getContext(), 80f));
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setTextSize(16);
            deleteItem.setText(R.string.delete);
            deleteItem.setBackgroundColorResource(R.color.red);
            deleteItem.setTextColorResource(R.color.white);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_swipe_list;
    }
}
