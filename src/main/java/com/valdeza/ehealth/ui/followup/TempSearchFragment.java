/*
 * Searches templates as the user types and shows the matches in a list; tapping a result opens
 * TempDetailFragment. Every non-empty edit sends a request and raises a counter of outstanding
 * searches. The TempListEvent handler counts responses back down, so only the last one is
 * displayed.
 */
package com.valdeza.ehealth.ui.followup;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TempListEvent;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.TempSearchAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FollowUpPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class TempSearchFragment extends BaseFragment implements TextWatcher{

    EditText searchEdit;
    TextView cancelText;
    RecyclerView resultRecycler;

    TempSearchAdapter resultAdapter;

    // Number of search requests sent whose response has not yet arrived.
    private int pendingSearches;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_temp_search;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return newSearchPresenter();
    }

    public FollowUpPresenter newSearchPresenter() {
        return new FollowUpPresenter();
    }

    @Override
    public void initViews() {
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick();
            }
        });
        searchEdit.addTextChangedListener(this);
        resultRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        resultRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        resultAdapter = new TempSearchAdapter();
        resultAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Temp temp = resultAdapter.getItem(position);
                Bundle args = new Bundle();
                args.putParcelable("temp", temp);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TempDetailFragment.class.getName(), args);
            }
        });
        resultRecycler.setAdapter(resultAdapter);
        super.initViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, deletions included, so each keystroke can send its own request.
        search(s.toString());
    }

    private void search(String keyword) {
        // Clearing the text empties the results at once without sending a request; responses still
        // in flight are then dropped by the empty-text check in onEvent.
        if (TextUtils.isEmpty(keyword)) {
            resultAdapter.clearList();
        } else {
            // Counted before sending, so that onEvent can count the matching response back down.
            pendingSearches++;
            ((FollowUpPresenter) presenter).searchTemp(keyword);
        }
    }

    @Subscribe
    public void onEvent(TempListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The guard keeps the counter from going below zero.
        if (pendingSearches > 0) {
            pendingSearches--;
        }
        // Only the response to the latest request counts, and only while there is search text.
        if (pendingSearches > 0 || TextUtils.isEmpty(searchEdit.getText())) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The rows are copied into a new list and handed to the adapter together with the
                // current search text.
                resultAdapter.setData(new ArrayList<>(event.dataList), searchEdit.getText().toString());
                break;

            case 1001:
                showError(event);
                break;
        }
    }
}
