/*
 * Shows a sorted contact list with a letter side bar, where a tap either opens a chat, shares a
 * card to that contact, or selects contacts to add to or remove from a group. onCreate reads the
 * arguments into categoryType, groupType, groupId, relations, account and chooseMode, and those
 * fields then decide the title, the confirm menu, which presenter load runs and what a tap does.
 * Loads go through ContactPresenter, and its results come back as EventBus events. Each handler
 * ignores events from other presenters and passes lists to showContacts, which sorts them and
 * hands them to the adapter and the suspension decoration. The handlers and showContacts use the
 * views and adapter created in initViews.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ContactDoctorEvent;
import com.valdeza.ehealth.event.ContactOrgEvent;
import com.valdeza.ehealth.event.PatientContactsEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.RelationAddEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ContactAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.ui.widget.SideBar;
import com.valdeza.ehealth.ui.widget.dialog.CardDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.SuspensionDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IconToastUtil;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 联系人列表
 */

public class ContactSelectFragment2 extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;

    SideBar sideBar;

    TextView hintText;

    /**
     * Built in initViews with chooseMode, so the mode must be settled in onCreate before the views
     * exist; onCommitAction and getSelectedContacts read the selection from it.
     */
    ContactAdapter adapter;

    LinearLayoutManager layoutManager;

    SuspensionDecoration suspensionDecoration;

    LinearLayout topLayout;


    //类别类型，可选
    String categoryType;

    //所属分类，可选
    long groupType;

    /**
     * Target group for addRelations and deleteRelations; in the family case the confirm menu needs
     * it to be non-empty.
     */
    String groupId;

    //标签成员
    List<Relation> relations;

    //类别账户，可选
    String account;

    /**
     * Turned on by the "chose" argument, or forced on for a category with a positive id and no
     * account; it sets the adapter mode, title and menu.
     */
    boolean chooseMode = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            chooseMode = bundle.getBoolean("chose", false);
            groupType = bundle.getLong("groupType");
            groupId = bundle.getString("groupId");
            // A "list" argument switches the screen to member removal: loadData shows it without
            // loading, refresh is disabled and committing deletes the selection.
            relations = bundle.getParcelableArrayList("list");
            Category category = bundle.getParcelable("category");
            if (category != null) {
                categoryType = category.getCateType();
                account = category.account;
                // The category id replaces any groupType argument read above.
                groupType = category.getId();
                // A category with a positive id and no account becomes a selection flow; with an
                // account set, taps share to the contact instead.
                if (groupType > 0 && TextUtils.isEmpty(account)) {
                    chooseMode = true;
                }
            }
            // Runs after the category handling, so a group type of 1 from either source makes
            // refreshData load the family tab.
            if (groupType == 1L) {
                categoryType = getString(R.string.family);
            }
        }
    }

    @Override
    public String getTitle() {
        // Returns null for every case other than these two.
        if (chooseMode) {
            if (relations != null) {
                return getString(R.string.delete_member);
            } else if (groupType == 1L) {
                return getString(R.string.chose_family);
            }
        }
        return null;
    }

    @Override
    public int getMenuId() {
        // The confirm menu appears only in choose mode, either for group type 1 with a known
        // groupId or for member removal; initViews shows the top bar only when this result is not
        // -1.
        if (chooseMode && groupType == 1L && !TextUtils.isEmpty(groupId)) {
            return R.menu.menu_confirm;
        } else if (chooseMode && relations != null) {
            return R.menu.menu_confirm;
        }
        return super.getMenuId();
    }

    @Override
    public void onCommitAction() {
        List<String> uids = adapter.getSelectedAccounts();
        // An empty selection stops here with a prompt, before any loading indicator is shown.
        if (uids.size() == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_contact);
            return;
        }
        showLoading();
        // Passed group members mean the selection is removed from the group. Loading is hidden in the
        // matching result handler below.
        if (relations != null && relations.size() > 0) {
            ((ContactPresenter) presenter).deleteRelations(groupId, uids);
        } else {
            //标签关联保存
            ((ContactPresenter) presenter).addRelations(groupId, uids);
        }

    }

    public List<String> getSelectedContacts() {
        return adapter.getSelectedAccounts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_recycle_letter;
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        // Depends on chooseMode, relations and groupId already set in onCreate.
        topLayout.setVisibility(getMenuId() != -1 ? View.VISIBLE : View.GONE);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // A passed member list is fixed, so pull-to-refresh is turned off for it.
        refreshLayout.setEnabled(relations == null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter(chooseMode);
        recyclerView.setAdapter(adapter);
        // Kept in a field because showContacts gives it each new list for its section tags.
        suspensionDecoration =
                new SuspensionDecoration(getContext(), null);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16
        ));
        recyclerView.addItemDecoration(suspensionDecoration);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (!hintText.isShown()) {
                    hintText.setVisibility(View.VISIBLE);
                }
                hintText.setText(letter);
                // "#" jumps to the top, where the sort in showContacts places all tags that are
                // not single letters.
                if (letter.equals("#")) {
                    layoutManager.scrollToPosition(0);
                } else {
                    int pos = findPositionByTag(letter);
                    layoutManager.scrollToPosition(pos);
                }
            }

            @Override
            public void onTouchingLetterUp() {
                hintText.setVisibility(View.GONE);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                ContactItem item = adapter.getItem(position);
                // With a category account, a tap asks to share that account to the contact;
                // otherwise it opens a one-to-one chat using the contact's system type.
                if (!TextUtils.isEmpty(account)) {
                    showConfirmDialog(item.getUserId(), item.getIMPhoto(), item.getIMName());
                } else {
                    ChatActivity.startWithSysType(getContext(), item.getIMAccount(), TIMConversationType.C2C, item.getSysType());
                }
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // Member-removal mode shows the passed list directly and never calls the presenter.
        if (relations == null) {
            pageStateLayout.showLoading();
            refreshData();
        } else {
            showContacts(relations);
        }

    }

    public void refreshData() {
        // A category type loads that tab; without one the friend doctors list is loaded. Results
        // arrive in the event handlers below.
        if (categoryType != null) {
            ((ContactPresenter) presenter).loadByTab(categoryType);
        } else {
            ((ContactPresenter) presenter).loadFriendDoctors();
        }

    }

    /**
     * Linear scan of the current sorted items for the first entry whose suspension tag equals the
     * letter; returns -1 when none matches.
     */
    private int findPositionByTag(String tag) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSuspensionTag().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Last list given to showContacts, in sorted order; findPositionByTag searches it.
     */
    List<? extends ContactItem> items = new ArrayList<>();

    private void showConfirmDialog(final long userId, String photo, String name) {
        // The share only starts when the dialog's right button is tapped.
        final CardDialog dialog = new CardDialog(getContext(), name, photo);
        dialog.show();
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading();
                ((ContactPresenter) presenter).shareToUser(userId, account);
            }
        });
    }

    @Subscribe
    public void onEvent(FamilyListEvent event) {
        // Events carry the presenter that made them; those from other instances are ignored so
        // this fragment reacts only to its own requests.
        if(event.presenter != presenter) {
            return;
        }
        // Ends the pull-to-refresh spinner on either outcome: 1000 shows the list, 1001 the error
        // page.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showContacts(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(PatientContactsEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showContacts(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ContactOrgEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // Organisation results go through distinctDoctors before they are shown.
                showContacts(((ContactPresenter) presenter).distinctDoctors(event.dataList));
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(RelationAddEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        // Pairs with showLoading in onCommitAction; on success the screen closes through the
        // navigation action.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.add_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(RelationDelEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ContactDoctorEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showContacts(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        if(event.presenter != presenter) {
            return;
        }
        // Pairs with showLoading in showConfirmDialog; a failure shows only a toast and leaves the
        // list open.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                IconToastUtil.show(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }

    public void showContacts(List<? extends ContactItem> list) {
        // A null or empty list shows the empty page and leaves the adapter's earlier items
        // unchanged.
        if (list == null || list.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            // Sorts in place, so the caller's list is reordered. Single uppercase letters A to Z
            // go after every other tag and in alphabetical order among themselves; all other tags
            // compare equal, and the stable sort keeps their incoming order. Example: tags B, #, A
            // become #, A, B.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareSuspension((ContactItem) o1, (ContactItem) o2);
                }

                public int compareSuspension(ContactItem lhs, ContactItem rhs) {
                    String l = lhs.getSuspensionTag();
                    String r = rhs.getSuspensionTag();
                    boolean lb = l.matches("[A-Z]");
                    boolean rb = r.matches("[A-Z]");
                    if (lb && rb) {
                        return l.compareTo(r);
                    }
                    if (lb) {
                        return 1;
                    }
                    if (rb) {
                        return -1;
                    }
                    return 0;
                }
            });
            // The same sorted list is given to the adapter and the decoration.
            items = list;
            adapter.setItems(items);
            suspensionDecoration.setData(items);

        }
    }

    /**
     * Reads from the adapter rather than items, and returns null before initViews has created the
     * adapter.
     */
    public List<? extends ContactItem> getItems() {
        if(adapter != null) {
            return adapter.getItems();
        }
        return null;
    }
}
