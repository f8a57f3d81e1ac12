/*
 * Shows the logged-in user's follow-up templates ("temps") along with their count, and offers
 * entry points to add a template, browse the template library, or list visit users. Templates are
 * loaded through a FollowUpPresenter and come back as TempListEvent. Add, delete and copy events
 * trigger a fresh load so the list and count stay current. A userId passed in the arguments is
 * forwarded to template detail pages, and when it is set, a successful visit add or update
 * triggers onNavigationClick.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TempAddEvent;
import com.valdeza.ehealth.event.TempCopyEvent;
import com.valdeza.ehealth.event.TempDelEvent;
import com.valdeza.ehealth.event.TempListEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.TempAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.FollowUpPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

public class FollowUpFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView countView;
    TempAdapter adapter;
    RelativeLayout libraryLayout, addLayout, ingLayout;

    /**
     * Stays 0 when no arguments are given, since Bundle.getLong defaults to 0; a value above 0
     * changes how VisitAddUpdateEvent is handled.
     */
    long userId;

    @Nullable
    @Override
    public FollowUpPresenter createPresenter() {
        return new FollowUpPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("userId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.follow_up_record);
    }

    @Override
    public void initViews() {
        countView = (TextView) rootView.findViewById(R.id.tv_number);
        libraryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_follow_up_library);
        addLayout = (RelativeLayout) rootView.findViewById(R.id.rl_follow_up_add);
        ingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_follow_up_ing);
        libraryLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        ingLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        adapter = new TempAdapter(true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Both the tapped template and the userId go to the detail page, so a detail
                // opened from here can act for that user.
                Temp temp = adapter.getItem(position);
                Bundle extras = new Bundle();
                extras.putParcelable("temp", temp);
                extras.putLong("userId", userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TempDetailFragment2.class.getName(), extras);
            }
        });
        recyclerView.setAdapter(adapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        ((FollowUpPresenter) presenter).loadTemps(true, ISATApplication.getLoginUserId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow_up;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_follow_up_add:
                ActivityLauncher.startCommonPage(getContext(), TempDetailFragment2.class.getName());
                break;
            case R.id.rl_follow_up_ing:
                ActivityLauncher.startCommonPage(getContext(), VisitUserListFragment.class.getName());
                break;
            case R.id.rl_follow_up_library:
                ActivityLauncher.startCommonPage(getContext(), TempListFragment.class.getName());
                break;

        }
    }

    @Subscribe
    public void onEvent(TempListEvent event) {
        // Only results from this fragment's own presenter are applied, so other screens loading
        // templates cannot overwrite this list.
        if (event.presenter != presenter) {
            return;
        }

        switch (event.eventType) {
            case 1000:
                adapter.setTemps(event.dataList);
                // The count shown is the adapter's item count after setTemps, not a separate total
                // from the event.
                countView.setText(getString(R.string.mine_programme, adapter.getItemCount()));
                break;
            case 1001:
                showError(event, false);
                break;
        }
    }

    @Subscribe
    public void onEvent(TempAddEvent event) {
        // Not filtered by presenter, so a template added from another page also refreshes this
        // list.
        if (event.eventType == 1000) {
            loadData();
        }
    }

    @Subscribe
    public void onEvent(TempDelEvent event) {
        if (event.eventType == 1000) {
            loadData();
        }
    }

    @Subscribe
    public void onEvent(TempCopyEvent event) {
        if (event.eventType == 1000) {
            loadData();
        }
    }

    @Subscribe
    public void onEvent(VisitAddUpdateEvent event){
        if(event.eventType==1000){
            // With no userId argument, a saved visit leaves this page in place; with one,
            // onNavigationClick is called.
            if(userId>0){
                onNavigationClick();
            }
        }
    }
}
