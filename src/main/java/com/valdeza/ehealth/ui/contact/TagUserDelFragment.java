/*
 * Shows the users of one tag, passed in as the Parcelable "tagInfo" argument, and removes the
 * checked ones from that tag. The top-right button gathers the account of each row whose isCheck
 * is set and sends them with the tag id to the presenter's deleteTagUsers. A successful
 * ContactDelTagUserEvent shows a toast and leaves the page through onNavigationClick, and the list
 * is never refetched here.
 */
package com.valdeza.ehealth.ui.contact;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ContactDelTagUserEvent;
import com.valdeza.ehealth.model.entity.contact.TagInfo;
import com.valdeza.ehealth.model.entity.contact.TagUserInfo;
import com.valdeza.ehealth.ui.adapter.ContactTagDelUserAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TagUserDelFragment extends BaseFragment {

    RecyclerView recyclerView;

    ContactTagDelUserAdapter adapter;

    TagInfo tagInfo;

    SwipeRefreshLayout refreshLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public void initViews() {
        super.initViews();
        // This relies on tagInfo being set, as loadData does, because its tagUserList fills the
        // adapter at the end.
        adapter = new ContactTagDelUserAdapter(R.layout.list_expand_child_org);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        TextView tvRightTop = (TextView) rootView.findViewById(R.id.tv_top_commit);
        tvRightTop.setVisibility(View.VISIBLE);
        tvRightTop.setText("");
        tvRightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapter.getData();
                // Example: with three rows where the second and third are checked, the list holds
                // those two accounts in row order; with none checked a toast asks for a choice and
                // no request is sent.
                List<String> stringList = new ArrayList<>();
                for (int i = 0;i < adapter.getData().size();i++) {
                    if (((TagUserInfo) adapter.getData().get(i)).isCheck) {
                        stringList.add(((TagUserInfo) adapter.getData().get(i)).account);
                    }
                }
                if (stringList.size() == 0) {
                    ToastUtil.show(getContext(),R.string.please_chose_patient);
                } else {
                    ((ContactPresenter)presenter).deleteTagUsers(tagInfo.tagId,stringList);
                }

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner, since the users come from the argument
                // and nothing is fetched.
                refreshLayout.setRefreshing(false);
            }
        });
        adapter.setNewData(tagInfo.tagUserList);
    }

    @Override
    public void loadData() {
        super.loadData();
        tagInfo = getArguments().getParcelable("tagInfo");
        // The title comes from the tag name, while getTitle returns null.
        setTitle(tagInfo.tagName);
    }

    @Subscribe
    public void onEvent(ContactDelTagUserEvent event) {
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getActivity(),"");
                // On success the page closes; on failure (1001) the error is shown and the page
                // stays open.
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
