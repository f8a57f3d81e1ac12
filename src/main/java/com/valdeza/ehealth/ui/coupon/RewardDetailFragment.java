/*
 * Shows the user's invite rewards: a header with the invited-user count and the score, money and
 * coupon totals, above a paged list of reward entries. loadData and pull-to-refresh set isRefresh
 * to true, load-more sets it to false, and requestData passes the flag to
 * RewardPresenter.loadRewards. The result arrives as a RewardEvent. Events from another presenter
 * are ignored. Code 1000 fills both the list and the header, and code 1001 goes to showError.
 * onErrorMessage uses isRefresh to choose between a load-more failure footer and a toast.
 */
package com.valdeza.ehealth.ui.coupon;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.RewardEvent;
import com.valdeza.ehealth.model.entity.coupon.Reward;
import com.valdeza.ehealth.ui.adapter.RewardAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RewardPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.toast.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类介绍:奖励
 */
public class RewardDetailFragment extends BaseFragment {
    TextView tvUserNumber;

    TextView tvReward;

    TextView tvInvite;

    CommonSwipeRefreshLayout refreshLayout;

    RewardAdapter adapter;
    /**
     * True for the first load and for pull-to-refresh, false for load-more; it is read when a
     * result or an error arrives, so it describes the request started last.
     */
    boolean isRefresh = true;

    @Override
    public BasePresenter createPresenter() {
        return createRewardPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.reward_detail);
    }

    public RewardPresenter createRewardPresenter() {
        return new RewardPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reward_detail;
    }

    @Override
    public void initViews() {
        tvUserNumber = rootView.findViewById(R.id.tv_user_number);
        tvReward = rootView.findViewById(R.id.tv_reward);
        tvInvite = rootView.findViewById(R.id.tv_invite);
        // Tapping the invite text closes this page.
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick();
            }
        });

        rootView.findViewById(R.id.tv_coupon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_coupon).setVisibility(View.VISIBLE);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_20, 0));
        refreshLayout.setClipToPadding(DensityUtil.dip2px(getContext(), 20.0F));
        adapter = new RewardAdapter();
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestData();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        super.initViews();
    }

    private void showRewardInfo(String totalScore, String totalMoney, int totalUser, String totalMoneyCoupon){
       // The count is expected at index 4 of the formatted text and is shown at 18dp in the
       // primary color; for totalUser 12, the span covers indexes 4 to 6.
       String usertitle = getString(R.string.invite_user_number, totalUser);
        SpannableString spannableString = new SpannableString(usertitle);
        int start = 4;
        int end = start + String.valueOf(totalUser).length();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        spannableString.setSpan(sizeSpan,start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUserNumber.setText(spannableString);

        String title = getString(R.string.reward_text, totalScore, totalMoney, totalMoneyCoupon);
        SpannableString spanString = new SpannableString(title);
        // The coupon amount is located from the end of the text, ending 4 characters before the
        // end. Example: for a 30-character title and coupon "5.00", both spans cover indexes 22 to
        // 26.
        int moneyCouponStart = title.length() - 4;
        sizeSpan = new AbsoluteSizeSpan(22, true);
        spanString.setSpan(sizeSpan,moneyCouponStart - totalMoneyCoupon.length(), moneyCouponStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        spanString.setSpan(colorSpan, moneyCouponStart - totalMoneyCoupon.length(), moneyCouponStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The score is expected to start at index 3; for totalScore "120", the span covers indexes
        // 3 to 6.
        start = 3;
        end = start + totalScore.length();
        sizeSpan = new AbsoluteSizeSpan(22, true);
        spanString.setSpan(sizeSpan,start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        spanString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = start + end;
        end = start + totalMoney.length();
        sizeSpan = new AbsoluteSizeSpan(22, true);
        spanString.setSpan(sizeSpan,start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        spanString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvReward.setText(spanString);
    }

    @Override
    public void loadData() {
        isRefresh = true;
        pageStateLayout.showLoading();
        requestData();
    }


    public void requestData() {
        ((RewardPresenter) presenter).loadRewards(isRefresh);
    }

    @Subscribe
    public void onEvent(RewardEvent event) {
        // Drops events from any other RewardPresenter instance, so two open reward pages do not
        // fill each other.
        if (event.presenter != presenter) {
            return;
        }
        // The pull spinner stops for both outcomes.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showRewards(event.dataList, event.end );
                showRewardInfo(event.totalScore,event.totalMoney,event.totalUser,event.totalMoneyCoupon);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more switches the list footer to its failure state; a failed first load or
        // refresh shows the message as a toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showRewards(List<Reward> rewards, boolean end) {
        // dataList must be non-null. An empty list shows the empty view and leaves the adapter
        // unchanged.
        if (rewards.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setRewards(rewards);
        }
        // The end flag ends load-more; otherwise the footer is reset so the next scroll can ask
        // for another page.
        if (end) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

}
