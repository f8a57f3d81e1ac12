/*
 * Searches contact lists handed over in the fragment arguments (users, groups and families) and
 * shows matches as the user types. Each keystroke runs the three filters in ContactFilterPresenter
 * over the full source lists. A section is shown only when it has matches. The user section is
 * capped at three rows, and a "more" row opens a second instance of this fragment in "all" mode,
 * passing the matched users and the current text. In that mode the search bar and the other
 * sections are hidden, and loadData fills the uncapped user list once with the passed keyword.
 * Tapping any result opens a chat for that user, family member or group.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FamilySearchAdapter;
import com.valdeza.ehealth.ui.adapter.GroupAdapter;
import com.valdeza.ehealth.ui.adapter.UserSearchAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactFilterPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own text watcher, click listener and item-click listener, so each callback below
 * must tell its sources apart.
 */
public class ContactSearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    LinearLayout topLayout;
    LinearLayout searchLayout;
    EditText searchEdit;
    TextView cancelButton;
    LinearLayout userLayout;
    TextView titleName;
    View titleLine;
    RecyclerView userRecycler;
    View moreLine;
    LinearLayout moreLayout;
    LinearLayout familyLayout;
    RecyclerView familyRecycler;
    LinearLayout groupLayout;
    RecyclerView groupRecycler;

    UserSearchAdapter userAdapter;
    GroupAdapter groupAdapter;
    FamilySearchAdapter familyAdapter;
    /**
     * Result of the last user filter, kept so the "more" click can hand it to the full-list page;
     * it is null until the first text change.
     */
    ArrayList<UserInfo> matchedUsers;
    /**
     * Read from the "all" argument; when true the user adapter is uncapped and loadData switches
     * the layout to the full-list view.
     */
    boolean allMode;
    /**
     * Only read in all mode, where it is passed to the adapter together with the users.
     */
    String keyword;

    long groupType;
    /**
     * Source lists from the arguments; any of them may be null when the key is missing, and they
     * are passed to the presenter as is.
     */
    List<UserInfo> userList;
    List<Group> groupList;
    List<FamilyInfo> familyList;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default: allMode false, lists null.
        if (bundle != null) {
            groupType = bundle.getLong("groupType");
            userList = bundle.getParcelableArrayList("userList");
            groupList = bundle.getParcelableArrayList("groupList");
            familyList = bundle.getParcelableArrayList("familyList");
            allMode = bundle.getBoolean("all");
            keyword = bundle.getString("key");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.more_contact);
    }

    public ContactFilterPresenter newPresenter() {
        return new ContactFilterPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_search;
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        topLayout.setVisibility(View.GONE);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        userLayout = (LinearLayout) rootView.findViewById(R.id.ll_user);
        titleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        titleLine = rootView.findViewById(R.id.view_title_line);
        userRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_user);
        moreLine = rootView.findViewById(R.id.view_line_more);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);
        familyLayout = (LinearLayout) rootView.findViewById(R.id.ll_family);
        familyRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_family);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_group);

        searchEdit.addTextChangedListener(this);
        cancelButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // outside "all" mode only the first three users are shown
        if (allMode) {
            userAdapter = new UserSearchAdapter();
        } else {
            userAdapter = new UserSearchAdapter(3);
        }
        // All three recyclers get the same vertical layout and divider so the sections look alike.
        userRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        userRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        userRecycler.setAdapter(userAdapter);

        groupAdapter = new GroupAdapter(false);
        groupRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        groupRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        groupRecycler.setAdapter(groupAdapter);

        familyAdapter = new FamilySearchAdapter();
        familyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        familyRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        familyRecycler.setAdapter(familyAdapter);

        userAdapter.setOnItemClickListener(this);
        groupAdapter.setOnItemClickListener(this);
        familyAdapter.setOnItemClickListener(this);
        super.initViews();
    }



    @Override
    public void loadData() {
        if (allMode) {
            searchLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            familyLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);

            // Shows the user list passed from the search page, with the keyword that produced it.
            userAdapter.setData(userList, keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();

        // The cast holds because createPresenter always returns a ContactFilterPresenter.
        matchedUsers = ((ContactFilterPresenter) presenter).filterUsers(key, userList);
        if (matchedUsers == null || matchedUsers.size() == 0) {
            userLayout.setVisibility(View.GONE);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            userAdapter.setData(matchedUsers, key);
            // Matches the cap of 3 in the adapter: with 5 matches the adapter shows 3 and the
            // "more" row appears, while with exactly 3 matches it stays hidden.
            boolean moreShow = matchedUsers.size() > 3;
            moreLayout.setVisibility(moreShow ? View.VISIBLE : View.GONE);
            moreLine.setVisibility(moreShow ? View.VISIBLE : View.GONE);
        }

        List<Group> filterGroups = ((ContactFilterPresenter) presenter).filterGroups(key, groupList);
        if (filterGroups == null || filterGroups.size() == 0) {
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            groupAdapter.setGroupsWithKeyword(filterGroups, key);
        }

        List<FamilyInfo> filterFamilies = ((ContactFilterPresenter) presenter).filterFamilies(key, familyList);
        if (filterFamilies == null || filterFamilies.size() == 0) {
            familyLayout.setVisibility(View.GONE);
        } else {
            familyLayout.setVisibility(View.VISIBLE);
            familyAdapter.setData(filterFamilies, key);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            Bundle bundle = new Bundle();
            bundle.putString("key", searchEdit.getText().toString());
            // matchedUsers is set at this point, because the more row only becomes visible after a
            // filter returned more than three users.
            bundle.putParcelableArrayList("userList", matchedUsers);
            bundle.putBoolean("all", true);
            ActivityLauncher.startCommonPageWithBundle(getContext(), ContactSearchFragment.class.getName(), bundle);
        } else {
            onNavigationClick();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        Object object = view.getTag();
        // Rows without a tag are ignored.
        if (object == null) {
            return;
        }
        if (object instanceof UserInfo) {
            UserInfo info = (UserInfo) object;
            ChatActivity.startWithSysType(getContext(), String.valueOf(info.userId), TIMConversationType.C2C, info.sysType);
        } else if (object instanceof FamilyInfo) {
            FamilyInfo info = (FamilyInfo) object;
            ChatActivity.startWithSysType(getContext(), String.valueOf(info.userId), TIMConversationType.C2C, 1003104L);
        } else if (object instanceof Group) {
            Group group = (Group) object;
            ChatActivity.startWithSysType(getContext(), group.groupId, TIMConversationType.Group, 0L);
        }
    }
}
