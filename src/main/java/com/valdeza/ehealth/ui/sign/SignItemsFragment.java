/*
 * Shows the service items of one signed record, grouped under the packs it contains. loadData
 * shows the loading state and asks PackPresenter for the items of the record's pack ids. The
 * PackItemListEvent answer, filtered to this fragment's presenter, is grouped by pack and placed
 * in a new adapter wrapped in LoadMoreAdapter. Pull-to-refresh is switched off, so the list loads
 * once per loadData call.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PackItemListEvent;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.adapter.PackGroupAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PackPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.DensityUtil;

import org.greenrobot.eventbus.Subscribe;

public class SignItemsFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;

    PackGroupAdapter itemAdapter;

    /**
     * Read from the "signInfo" argument. loadPackItems and the event handler both read its
     * signPackList, so the fragment needs this argument to load anything.
     */
    SignInfo signInfo;

    @Override
    public BasePresenter createPresenter() {
        return newPackPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            signInfo = bundle.getParcelable("signInfo");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.service_items);
    }

    public PackPresenter newPackPresenter() {
        return new PackPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setEnabled(false);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list wraps its content with 10 dp above and below instead of filling the page.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(getContext(), 10);
        params.bottomMargin = DensityUtil.dp2px(getContext(), 10);
        refreshLayout.setLayoutParams(params);
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoading();
        loadPackItems();
    }

    /**
     * The presenter turns the record's packs into ids before the request; the same pack list is
     * used again to group the answer.
     */
    private void loadPackItems() {
        ((PackPresenter) presenter).loadPackItems(((PackPresenter) presenter).toPackIds(signInfo.signPackList));
    }

    @Subscribe
    public void onEvent(PackItemListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                pageStateLayout.showContent();
                // Each answer builds a new adapter instead of updating the old one, so a repeated
                // load replaces the whole list.
                itemAdapter = new PackGroupAdapter(((PackPresenter) presenter).groupItemsByPack(event.dataList, signInfo.signPackList));
                LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(itemAdapter, refreshLayout);
                refreshLayout.setAdapter(loadMoreAdapter);
                // Ends the refresh indicator once the new adapter is in place.
                refreshLayout.refreshComplete();
                break;

            case 1001:
                showError(event);
                break;

            default:
                break;
        }
    }
}
