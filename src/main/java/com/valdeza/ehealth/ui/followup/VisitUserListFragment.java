/*
 * Lists users under follow-up, with a search box, pull-to-refresh, swipe-to-delete and
 * tap-to-open. loadUsers asks VisitPresenter for the whole list, and a VisitUserListEvent from
 * this presenter fills CommonUserAdapter. After that, typing in the search box filters through the
 * presenter's getVisitUsers and searchVisitUsers. A delete is confirmed in a dialog, recorded in
 * pendingDeletes under the swipe position, and then sent to the presenter. The VisitDelEvent reply
 * finds the row again by visitId and removes it. A VisitUserListEvent of type 1002 from any
 * sender, such as VisitDetailFragment after a save, causes a reload.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.VisitDelEvent;
import com.valdeza.ehealth.event.VisitUserListEvent;
import com.valdeza.ehealth.model.entity.followup.VisitUser;
import com.valdeza.ehealth.ui.adapter.CommonUserAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.VisitPresenter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class VisitUserListFragment extends BaseFragment implements TextWatcher {
    CommonSwipeRefreshLayout refreshLayout;
    EditText searchEdit;
    CommonUserAdapter adapter;
    /**
     * Maps the swipe position to the visitId for each delete request that has been sent. An entry
     * is taken out only when a success reply arrives for its position.
     */
    private final Map<Integer, Long> pendingDeletes = new HashMap<>();
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setWidth(DensityUtil.dp2px(getContext(), 80));
            deleteItem.setHeight(-1);
            deleteItem.setTextSize(16);
            deleteItem.setText(R.string.delete);
            deleteItem.setBackgroundColorResource(R.color.red);
            deleteItem.setTextColorResource(R.color.white);
            // Each row gets one red delete button, 80dp wide, in the right-hand swipe menu.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.follow_up_ing);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_swipe_list;
    }

    public VisitPresenter newPresenter() {
        return new VisitPresenter();
    }

    @Override
    public void initViews() {
        searchEdit = rootView.findViewById(R.id.et_search);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.addTextChangedListener(this);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setLayoutManager(linearLayoutManager);
        refreshLayout.addItemDecoration(new DividerItemDecoration(
                R.color.line,
                getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter = new CommonUserAdapter();
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        // The cast requires the layout's recycler view to be a SwipeMenuRecyclerView, because the
        // swipe menu and swipe click listeners exist only on that class.
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView)refreshLayout.getRecyclerView();
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu(); // 关闭被点击菜单。
                int position = menuBridge.getAdapterPosition();
                VisitUser user = adapter.getVisitUser(position);
                // The position travels with the delete request and returns as delPosition in
                // VisitDelEvent. The row is found again by its visitId when the response arrives.
                confirmDelete(position, user.visitId);
            }
        });
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                VisitUser baseVisit = adapter.getVisitUser(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("baseVisit", baseVisit);
                // The user id comes from the row's own userObj, so each row opens with its own
                // user.
                bundle.putLong("userId", baseVisit.userObj.userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), VisitDetailFragment.class.getName(), bundle);
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        // The whole list comes back in one request, so load-more is switched off from the start.
        refreshLayout.loadMoreEnd();
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadUsers();
    }

    public void loadUsers() {
        ((VisitPresenter)presenter).loadVisitUsers(0, null);
    }

    private void confirmDelete(int position, long visitId) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.confirm_delete_visit_user), null);
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog. Nothing is recorded and no request is sent.
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The entry is stored before the request is sent so that the reply can find it. A
                // second delete from the same position before the reply replaces the stored
                // visitId.
                pendingDeletes.put(position, visitId);
                ((VisitPresenter)presenter).deleteVisit(position, visitId);
            }
        });
    }

    @Subscribe
    public void onEvent(VisitUserListEvent event) {
        // This check comes before the presenter filter, so a reload posted by another screen still
        // reaches this list.
        if (event.eventType == 1002) {
            loadUsers();
        }
        if (event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // A null or empty list shows the empty state and leaves the adapter's rows
                // unchanged.
                if (event.dataList == null || event.dataList.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                    adapter.setData(event.dataList, null);
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(VisitDelEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                // For example, a delete at position 2 for visitId 57 stores {2: 57}. On success,
                // remove(2) gives back 57 and findRow looks for that visitId, so the right row
                // goes even if the rows have moved since the swipe. With no stored entry, findRow
                // gets null and returns -1, and nothing is removed.
                int row = findRow(pendingDeletes.remove(event.delPosition));
                if (row >= 0) {
                    adapter.removeItem(row);
                }
                // Removing the last row switches the page to the empty state.
                if (adapter.getItemCount() == 0) {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    /**
     * Scans the adapter's current rows in order and returns the first row whose visitId matches,
     * or -1 if there is none or the id is null.
     */
    private int findRow(Long visitId) {
        if (visitId == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getVisitUser(i).visitId == visitId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = searchEdit.getText().toString();
        // An empty keyword brings back the presenter's full list. Any other keyword uses the
        // presenter's filtered list. Both paths also pass the keyword to the adapter.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setData(((VisitPresenter)presenter).getVisitUsers(), keyword);
        } else {
            List<VisitUser> list = ((VisitPresenter) presenter).searchVisitUsers(keyword);
            adapter.setData(list, keyword);
        }
    }
}
