/*
 * Searches plan users as the user types. Each text change sends a fresh search with the whole
 * input to the PlanPresenter, and clearing the input clears the list. Replies arrive as
 * PlanUserListEvent posts, are matched to this fragment's presenter, and fill a plain RecyclerView
 * together with the current input text; there is no paging or refresh. Tapping a result opens its
 * plan detail, and the cancel button closes the screen.
 */
package com.valdeza.ehealth.ui.plan;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanUserListEvent;
import com.valdeza.ehealth.model.entity.document.PlanUser;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PlanUserAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

public class PlanUserSearchFragment extends BaseFragment implements TextWatcher {
    EditText searchInput;
    TextView cancelButton;

    RecyclerView recyclerView;
    PlanUserAdapter adapter;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick();
            }
        });
        // The fragment itself is the watcher, and only afterTextChanged acts.
        searchInput.addTextChangedListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter = new PlanUserAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View clickItem, int pos) {
                PlanUser user = adapter.getUser(pos);
                ActivityLauncher.openPlanDetail(getContext(), user.planId);
            }

        });
        recyclerView.setAdapter(adapter);
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_visit_user_search;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including deleting characters, starts a new request with the full text.
        search(s.toString());
    }

    private void search(String name) {
        if (TextUtils.isEmpty(name)) {
            adapter.clearUsers();
        } else {
            ((PlanPresenter) presenter).searchPlanUsers(true, name);
        }
    }

    @Subscribe
    public void onEvent(final PlanUserListEvent event) {
        if (event.presenter != presenter) return;

        switch (event.eventType) {
            case 1000:
                // A reply that arrives after the input was emptied is dropped, so the list cleared
                // in search stays empty.
                if (TextUtils.isEmpty(searchInput.getText())) break;
                // The adapter receives the current input text, not the text that started the
                // request, together with the results.
                adapter.setUsers(event.dataList, searchInput.getText().toString());
                break;
            case 1001:
                // Errors go to the base showError without the extra flag that the list screens
                // pass.
                showError(event);
                break;
        }
    }

}
