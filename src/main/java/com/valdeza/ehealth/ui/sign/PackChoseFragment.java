/*
 * Lists the service packs that can be chosen for one organization and one pt value taken from the
 * arguments, and opens a detail page for a tapped pack. loadData asks PackPresenter for the packs.
 * The answer comes back as a PackListEvent filtered to this fragment's presenter, and the sorted
 * list is kept both here and in the adapter. getSelectedPack lets an owner read the current choice
 * even before the views exist. Detaching the fragment posts a PersonListEvent for other
 * subscribers.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PackListEvent;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PackSelectAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PackPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PackChoseFragment extends BaseFragment {

    /**
     * Set from the arguments in onCreate. With no arguments both ids stay 0 and ptName stays null,
     * and those values go straight into the pack request.
     */
    long orgId;
    long ptId;
    String ptName;

    RecyclerView packList;

    PackSelectAdapter packAdapter;
    List<PackInfo> packs;

    @Override
    public BasePresenter createPresenter() {
        return newPackPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            ptId = bundle.getLong("ptId");
            ptName = bundle.getString("ptName");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pack_chose_list;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public PackPresenter newPackPresenter() {
        return new PackPresenter();
    }

    @Override
    public void initViews() {
        packList = (RecyclerView) rootView.findViewById(R.id.recycler);
        packAdapter = new PackSelectAdapter();
        // The detail page is opened with packPrice false, so PackDetailFragment formats the pack's
        // numeric price field rather than its packPrice text.
        packAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                PackInfo packInfo = packAdapter.getPack(position);
                Bundle bundle = new Bundle();
                bundle.putString("ptName", ptName);
                bundle.putParcelable("packInfo", packInfo);
                bundle.putBoolean("packPrice", false);
                ActivityLauncher.startCommonPageWithBundle(getContext(),
                        PackDetailFragment.class.getName(), bundle);
            }
        });
        packList.setLayoutManager(new LinearLayoutManager(getContext()));
        packList.addItemDecoration(new DividerItemDecoration(R.color.line,
                getContext(), R.dimen.divider, 0));
        packList.setAdapter(packAdapter);

        super.initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Posted on every detach, whether the user picked a pack or backed out.
        EventBus.getDefault().post(new PersonListEvent(2));
    }

    @Override
    public void loadData() {
        loadPacks();
    }

    private void loadPacks() {
        ((PackPresenter) presenter).loadPackList(ptId, orgId);
    }

    @Subscribe
    public void onEvent(PackListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                List<PackInfo> list = event.dataList;
                // The presenter sees the list in server order, and then the list is sorted in
                // place by PackInfo's natural ordering. A null list skips both steps and sets the
                // stored packs and the adapter to null.
                if (list != null) {
                    ((PackPresenter) presenter).onPacksLoaded(list);
                    Collections.sort(list);
                }
                this.packs = list;
                packAdapter.setPacks(list);
                break;

            case 1001:
                showError(event);
                break;

            default:
                break;
        }
    }

    public long getPtId() {
        return ptId;
    }

    public PackInfo getSelectedPack() {
        PackInfo packInfo = null;
        // Before initViews creates the adapter, the first stored pack stands in for the selection.
        // For example, packs [A, B] with no adapter give A, and no packs give null.
        if (packAdapter == null) {
            if (packs != null && packs.size() > 0) {
                packInfo = packs.get(0);
            }
        } else packInfo = packAdapter.getSelectedPack();
        // ptName is written onto the returned PackInfo, so callers get the pt name together with
        // the pack.
        if (packInfo != null) {
            packInfo.ptName = ptName;
        }
        return packInfo;
    }
}
