/*
 * Shows a fixed list of packs passed in the arguments, with no loading or paging of its own. The
 * list is read in onCreate and handed to PackInfoAdapter in initViews, and tapping a pack opens
 * PackDetailFragment with the same bundle keys that SignDetailFragment uses for a single pack.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PackInfoAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PackPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.List;

public class SignPackListFragment extends BaseFragment {

    CommonSwipeRefreshLayout swipeRefreshLayout;

    PackInfoAdapter adapter;
    /**
     * Null when there are no arguments or the key is missing; it is passed as is to the adapter.
     */
    List<PackInfo> packList;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public PackPresenter newPresenter() {
        return new PackPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            packList = bundle.getParcelableArrayList("packList");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.packet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is turned off because the list comes only from the arguments.
        swipeRefreshLayout.setEnabled(false);
        adapter = new PackInfoAdapter(packList);
        DividerItemDecoration divider = new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider,
                R.dimen.divider_16);
        swipeRefreshLayout.addItemDecoration(divider);
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, swipeRefreshLayout);
        swipeRefreshLayout.setAdapter(loadMoreAdapter);
        // Marking load-more as finished right away keeps the footer from ever asking for another
        // page.
        swipeRefreshLayout.setLoadMoreEnd();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                // "packPrice" true goes to PackDetailFragment together with the pack and its
                // ptName, as it does on the single-pack path in the detail screen.
                PackInfo pack = adapter.getPack(position);
                Bundle bundle = new Bundle();
                bundle.putString("ptName", pack.ptName);
                bundle.putParcelable("packInfo", pack);
                bundle.putBoolean("packPrice", true);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PackDetailFragment.class.getName(), bundle);
            }
        });
        super.initViews();
    }

}
