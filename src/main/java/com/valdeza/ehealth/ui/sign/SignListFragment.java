/*
 * Shows how many sign records the user has in each status: a status list plus three shortcut areas
 * whose red badges count records to confirm, records in service and all records. Each onResume
 * asks UserPresenter for the counts, and the SignDataEvent answer updates the badges and the list
 * together. Tapping a shortcut or a row opens SignListActivity at the tab for that status through
 * ActivityLauncher.
 */
package com.valdeza.ehealth.ui.sign;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignDataEvent;
import com.valdeza.ehealth.model.entity.sign.SignData;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignStatusAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.badgeview.BadgeView;
import com.valdeza.ehealth.ui.widget.badgeview.QBadgeView;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignListFragment extends BaseFragment implements View.OnClickListener {

    CommonSwipeRefreshLayout refreshLayout;

    /**
     * Each frame anchors one count badge, while the matching LinearLayout below takes the clicks.
     */
    FrameLayout confirmFrame;
    FrameLayout servingFrame;
    FrameLayout allFrame;

    LinearLayout servingLayout;
    LinearLayout confirmLayout;
    LinearLayout allLayout;

    SignStatusAdapter signAdapter;

    BadgeView confirmBadge;
    BadgeView servingBadge;
    BadgeView allBadge;

    @Override
    public BasePresenter createPresenter() {
        return newSignPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_sign);
    }

    public UserPresenter newSignPresenter() {
        return new UserPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_sign_list;
    }

    @Override
    public void initViews() {
        confirmFrame = (FrameLayout) rootView.findViewById(R.id.fl_confirm);
        servingFrame = (FrameLayout) rootView.findViewById(R.id.fl_serving);
        allFrame = (FrameLayout) rootView.findViewById(R.id.frame_all);
        servingLayout = (LinearLayout) rootView.findViewById(R.id.ll_serving);
        servingLayout.setOnClickListener(this);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.ll_confirm);
        confirmLayout.setOnClickListener(this);
        allLayout = (LinearLayout) rootView.findViewById(R.id.lin_all);
        allLayout.setOnClickListener(this);
        // All three badges share one style: red background, small text and padding, pinned to the
        // top-end corner of their frame without a shadow.
        confirmBadge = new QBadgeView(getContext()).bindTarget(confirmFrame)
                .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), R.color.red)).setBadgeTextSize(8, true)
                .setBadgePadding(3, true).setGravityOffset(0, 0, true).setBadgeGravity(Gravity.TOP | Gravity.END).setShowShadow(false);
        servingBadge = new QBadgeView(getContext()).bindTarget(servingFrame)
                .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), R.color.red)).setBadgeTextSize(8, true)
                .setBadgePadding(3, true).setGravityOffset(0, 0, true).setBadgeGravity(Gravity.TOP | Gravity.END).setShowShadow(false);
        allBadge = new QBadgeView(getContext()).bindTarget(allFrame)
                .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), R.color.red)).setBadgeTextSize(8, true)
                .setBadgePadding(3, true).setGravityOffset(0, 0, true).setBadgeGravity(Gravity.TOP | Gravity.END).setShowShadow(false);

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        //禁止刷新
        refreshLayout.setEnabled(false);
        signAdapter = new SignStatusAdapter();

        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line,
                getContext(), R.dimen.divider, R.dimen.divider_16));
        // The status adapter is wrapped in LoadMoreAdapter before it reaches the refresh layout;
        // refreshComplete runs at once because refreshing is switched off.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(signAdapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.refreshComplete();

        signAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // Row 0 is status 0 and row i is status i+1 (SignStatusAdapter skips status 1), and
                // the SignListActivity tab index is the status.
                ActivityLauncher.openSignList(getContext(), position == 0 ? 0 : position + 1);
            }
        });

        super.initViews();
    }

    @Override
    public void onResume() {
        // Counts are requested on every resume, so badges and rows update after the user returns
        // from a status list.
        super.onResume();
        ((UserPresenter) presenter).getSignStatus();
    }

    @Subscribe
    public void onEvent(SignDataEvent event) {
        // Only eventType 1000 is handled; other types leave the badges and the list unchanged.
        // There is no presenter check, so any SignDataEvent of this type updates the page.
        if (event.eventType == 1000) {
            List<SignData> datas = event.dataList;
            // Badge status codes 2, 4 and 0 pair with the SignListActivity tabs 2, 4 and 0 that
            // onClick opens (tab index = status). Change the two sets together.
            showBadge(countByStatus(2, datas), confirmBadge);
            showBadge(countByStatus(4, datas), servingBadge);
            showBadge(countByStatus(0, datas), allBadge);
            signAdapter.setSignData(datas);
        }
    }

    /**
     * A positive count becomes the badge text. Zero or less hides the badge, so a count that falls
     * to 0 removes the old number.
     */
    public void showBadge(int num, BadgeView badgeView) {
        if (num > 0) badgeView.setBadgeText(String.valueOf(num));
        else badgeView.hide(false);
    }

    /**
     * Returns num of the first entry with the given status and ignores any later duplicates; a
     * null or empty list, or no match, gives 0. For example, entries (status 2, num 3) and (status
     * 4, num 1) give 3 for status 2 and 0 for status 0.
     */
    public int countByStatus(int status, List<SignData> list) {
        if (list != null && list.size() > 0) {
            for (SignData sign : list) {
                if (sign.status == status) {
                    return sign.num;
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Only the three shortcut layouts are handled; a click on any other view does nothing.
        if (view == servingLayout) {//服务中
            ActivityLauncher.openSignList(getContext(), 4);

        } else if (view == allLayout) { //全部
            ActivityLauncher.openSignList(getContext(), 0);

        } else if (view == confirmLayout) { //待确认
            ActivityLauncher.openSignList(getContext(), 2);

        }
    }
}
