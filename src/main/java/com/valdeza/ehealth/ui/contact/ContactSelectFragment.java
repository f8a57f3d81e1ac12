/*
 * Lists contacts as expandable groups for one category type, loaded through ContactPresenter. It
 * also handles tag management and contact selection. In browse mode, tapping a contact opens a
 * chat, or offers to share to that contact when a category account is set. In choose mode, taps
 * toggle check boxes and the commit action either sends the checked IM accounts to a tag or
 * returns the checked items to the calling activity. Every presenter result arrives as an EventBus
 * event, which is ignored unless it came from this fragment's presenter. Event type 1000 leads to
 * data or a success message, and 1001 leads to showError. Tapping a tag's name opens a
 * TagIndicatorDialog whose buttons report back through onClick.
 */
package com.valdeza.ehealth.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ContactAddTagUserEvent;
import com.valdeza.ehealth.event.ContactOrgEvent;
import com.valdeza.ehealth.event.ContactServiceEvent;
import com.valdeza.ehealth.event.ContactTagDelEvent;
import com.valdeza.ehealth.event.ContactTagListEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.contact.TagInfo;
import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.model.entity.im.GroupItem;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.ContactServiceAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CardDialog;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.TagIndicatorDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactSelectFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LinearLayout topLayout;
    TextView createButton;
    View createLine;

    /**
     * Holds the top-level group entries, each carrying its children as sub-items for expanding. It
     * is created empty, and showData replaces the whole list.
     */
    ContactServiceAdapter adapter;
    /**
     * Comes from the arguments, or is replaced by the tag whose name was last tapped. It is the
     * target of add-user, rename, remove-users and delete.
     */
    TagInfo tagInfo;
    boolean choose;
    /**
     * Decides what the presenter loads; comparing it with the "mark" string switches on the
     * tag-specific behaviour.
     */
    String cateType;
    /**
     * When non-empty, tapping a contact opens the share card instead of a chat.
     */
    String account;
    /**
     * True by default. False makes the commit action return the selection to the caller instead of
     * calling the presenter.
     */
    boolean commit = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            choose = bundle.getBoolean("choose");
            tagInfo = bundle.getParcelable("tagInfo");
            cateType = bundle.getString("cateType");
            // Keeps the default true when the key is absent.
            commit = bundle.getBoolean("commit", commit);

            Category category = bundle.getParcelable("category");
            if (category != null) {
                account = category.account;
                // A category argument overrides any "cateType" string passed alongside it.
                cateType = category.getCateType();
                // a category without an account switches to selection mode
                if (category.getId() > 0 && TextUtils.isEmpty(account)) {
                    choose = true;
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.chose_contact);
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_tag;
    }

    @Override
    public int getMenuId() {
        return (choose && tagInfo != null) ? R.menu.menu_complete : (choose && !commit ?  R.menu.menu_complete : super.getMenuId());
    }

    @Override
    public void onCommitAction() {
        // The server path adds the checked IM accounts to tagInfo, and the reply arrives as
        // ContactAddTagUserEvent. The local path returns the checked ChildItems under "dataList"
        // with RESULT_OK and closes.
        if (commit) {
            List<String> mSelectedItems = getCheckedAccounts();
            // An empty selection only shows a toast, so nothing is sent or returned.
            if (mSelectedItems.size() == 0) {
                ToastUtil.show(getContext(), R.string.please_chose_contact);
                return;
            }
            showLoading();
            ((ContactPresenter) presenter).addTagUsers(tagInfo.tagId, mSelectedItems);
        } else {
            ArrayList<ChildItem> mSelected = getCheckedItems();
            if (mSelected.size() == 0) {
                ToastUtil.show(getContext(), R.string.please_chose_contact);
                return;
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("dataList", mSelected);
            getActivity().setResult(Activity.RESULT_OK, intent);
            onNavigationClick();
        }
    }


    /**
     * Inspects only adapter entries that are GroupItems and collects the IM account of each
     * checked sub-item, in group order.
     */
    public List<String> getCheckedAccounts() {
        List<MultiItemEntity> data = adapter.getData();

        List<String> mSelectedItems = new ArrayList<>();
        for (MultiItemEntity group : data) {
            if (group instanceof GroupItem) {
                List<ChildItem> items = ((GroupItem) group).getSubItems();
                for (ChildItem item : items) {
                    if (item.isCheck()) {
                        mSelectedItems.add(item.getIMAccount());
                    }
                }
            }
        }
        return mSelectedItems;
    }

    /**
     * Same walk as getCheckedAccounts, but it keeps the whole ChildItem so the caller gets full
     * contact data.
     */
    public ArrayList<ChildItem> getCheckedItems() {
        List<MultiItemEntity> data = adapter.getData();

        ArrayList<ChildItem> mSelected = new ArrayList<>();
        for (MultiItemEntity group : data) {
            if (group instanceof GroupItem) {
                List<ChildItem> items = ((GroupItem) group).getSubItems();
                for (ChildItem item : items) {
                    if (item.isCheck()) {
                        mSelected.add(item);
                    }
                }
            }
        }
        return mSelected;
    }

    @Override
    public void initViews() {
        createButton = (TextView) rootView.findViewById(R.id.tv_create);
        createLine = rootView.findViewById(R.id.view_line_create);

        // The create-tag button appears only when browsing the "mark" category.
        if (!choose && cateType.equals(getString(R.string.mark))) {
            createButton.setVisibility(View.VISIBLE);
            createLine.setVisibility(View.VISIBLE);
            createButton.setOnClickListener(this);
        }

        adapter = new ContactServiceAdapter(null, choose);
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        // The top bar is visible only when getMenuId returns a value other than -1.
        topLayout.setVisibility(getMenuId() != -1 ? View.VISIBLE : View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the name label of a tag header opens the tag menu. The tag is stored first
                // so the dialog's buttons, routed to onClick, act on it.
                if (view.getId() == R.id.tv_depart_name) {
                    GroupItem groupItem = (GroupItem) adapter.getItem(position);
                    if (groupItem instanceof TagInfo) {
                        tagInfo = (TagInfo) groupItem;
                        new TagIndicatorDialog(getContext(), ContactSelectFragment.this).showMenu();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // View type 0 is a group header, and tapping it toggles expansion; any other type
                // is a contact row.
                if (adapter.getItemViewType(position) == 0) {
                    GroupItem item = (GroupItem) adapter.getItem(position);
                    if (item.isExpanded()) {
                        adapter.collapse(position, false);
                    } else {
                        adapter.expand(position, false);
                    }
                } else {
                    if (choose) {
                        // in selection mode a tap toggles the contact's check box
                        View checkView = view.findViewById(R.id.iv_child);
                        checkView.performClick();
                    } else {
                        ChildItem item = (ChildItem) adapter.getItem(position);
                        // A non-empty account means this page was opened to share; otherwise the
                        // contact opens in a one-to-one chat.
                        if (!TextUtils.isEmpty(account)) {
                            showRemoveDialog(item.getUserId(), item.getPhotoUrl(), item.getShowName());
                        } else {
                            ChatActivity.startWithSysType(getContext(), item.getIMAccount(), TIMConversationType.C2C, item.getSysType());
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTags();
            }
        });
        super.initViews();
    }

    /**
     * Shows the contact's card; its right button closes the card and shares the current account to
     * userId. The reply arrives as ImShareEvent.
     */
    private void showRemoveDialog(final long userId, String avatarUrl, String name) {
        final CardDialog dialog = new CardDialog(getContext(), name, avatarUrl);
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

    @Override
    public void loadData() {
        // The loading view stays until showData switches to the content or empty view.
        pageStateLayout.showLoadingView();
        reloadTags();
    }

    public void reloadTags() {
        ((ContactPresenter) presenter).loadByTab(cateType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time a "mark" browse page returns to the front, for example after the tag
        // edit page opened from here closes.
        if (cateType.equals(getString(R.string.mark)) && !choose) {
            reloadTags();
        }
    }

    @Subscribe
    public void onEvent(final ContactAddTagUserEvent event) {
        // The bus delivers to every subscriber, so each handler drops events raised by other
        // presenters.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        // 1000 is treated as success and 1001 as failure; any other value is ignored but still
        // hides the loading indicator.
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getActivity(), R.string.add_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final ContactServiceEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Stops the swipe spinner whatever the outcome, since reloadTags serves both first load
        // and pull-to-refresh.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showData(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final ContactOrgEvent event) {
        if (event.presenter != presenter) {
            return;
        }

        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showData(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final ContactTagListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showData(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final ContactTagDelEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                reloadTags();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final ImShareEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                com.valdeza.ehealth.util.ToastUtil.showWithIcon(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                ToastUtil.showText(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }

    public void showData(List<? extends GroupItem> items) {
        // Null or empty results show the empty view and leave the adapter's previous data in
        // place.
        if (items == null || items.size() == 0) {
            pageStateLayout.showEmptyView();
        } else {
            pageStateLayout.showContentView();
            adapter.setNewData(toMultiItems(items));
        }
    }

    /**
     * Copies each group's children into its sub-items so the adapter can expand them. Only the
     * groups go into the list, and children appear once their group is expanded.
     */
    private ArrayList<MultiItemEntity> toMultiItems(List<? extends GroupItem> items) {
        ArrayList<MultiItemEntity> list = new ArrayList<>();

        for (GroupItem item : items) {
            item.setSubItems(item.getChild());
            list.add(item);
        }
        return list;
    }


    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_create:
                // Type 1 makes ContactTagEditFragment create a tag rather than rename one.
                bundle.putInt("type", 1);
                bundle.putParcelable("tagInfo", tagInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ContactTagEditFragment.class.getName(), bundle);
                break;
            case R.id.tv_menu1:
                // Reopens this fragment in choose mode over the service category, so committing
                // there adds the chosen contacts to this tag.
                bundle.putParcelable("tagInfo", tagInfo);
                bundle.putBoolean("choose", true);
                bundle.putString("cateType", getString(R.string.service));
                ActivityLauncher.startCommonPageWithBundle(getContext(), ContactSelectFragment.class.getName(), bundle);
                break;
            case R.id.tv_menu2:
                bundle.putInt("type", 2);
                bundle.putParcelable("tagInfo", tagInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ContactTagEditFragment.class.getName(), bundle);
                break;
            case R.id.tv_menu3:
                bundle.putParcelable("tagInfo", tagInfo);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), TagUserDelFragment.class.getName(), bundle);
                break;
            case R.id.tv_del_tag:
                // Delete does nothing until a tag has been picked.
                if (tagInfo == null) {
                    return;
                }
                showLoading();
                ((ContactPresenter) presenter).deleteTag(tagInfo.tagId);
                break;
        }
    }

    /**
     * Returns every child of every header row, checked or not. It returns an empty list for the
     * "mark" category or before initViews has created the adapter.
     */
    public List<? extends ChildItem> getChildItems() {
        List<ChildItem> mSelected = new ArrayList<>();
        if (adapter != null && !cateType.equals(getString(R.string.mark))) {
            List<MultiItemEntity> data = adapter.getData();
            for (MultiItemEntity multiItem : data) {
                if (multiItem.getItemType() == 0) {
                    List<ChildItem> items = ((GroupItem) multiItem).getChild();
                    if (items != null && items.size() > 0) {
                        mSelected.addAll(items);
                    }
                }
            }
        }
        return mSelected;
    }
}
