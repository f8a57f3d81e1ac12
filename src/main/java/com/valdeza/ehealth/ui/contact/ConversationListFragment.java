/*
 * Shows the instant-messaging conversation list for one groupType and keeps it in sync as messages
 * arrive. The fragment and its ConversationPresenter share the presenter's conversations list. The
 * presenter loads and adds entries, while this class removes, re-sorts and reorders them in place
 * and then calls notifyDataSetChanged on the adapter built over that list. New messages come in
 * through onNewMessage, and login results arrive through the EventBus IMLoginEvent handler. Each
 * refreshList re-sorts the list, updates the empty or content page state and posts the summed
 * unread count with the groupType on the EventBus, while swipe menus let a row be pinned, unpinned
 * or deleted.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.IMLoginEvent;
import com.valdeza.ehealth.event.TabChangeEvent;
import com.valdeza.ehealth.model.entity.tim.Conversation;
import com.valdeza.ehealth.model.entity.tim.CustomMessage;
import com.valdeza.ehealth.model.entity.tim.GroupTipMessage;
import com.valdeza.ehealth.model.entity.tim.Message;
import com.valdeza.ehealth.model.entity.tim.MessageFactory;
import com.valdeza.ehealth.model.entity.tim.NomalConversation;
import com.valdeza.ehealth.ui.adapter.message.ConversationAdapter;
import com.valdeza.ehealth.ui.family.ApplyListFragment;
import com.valdeza.ehealth.ui.family.FamilyAddFragment2;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ConversationPresenter;
import com.valdeza.ehealth.ui.settings.SystemMessageFragment;
import com.valdeza.ehealth.ui.widget.chat.ChatMessageListener;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.chat.MessageNotifier;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class ConversationListFragment extends BaseFragment implements View.OnClickListener, ChatMessageListener {

    SwipeMenuRecyclerView recyclerView;

    TextView applyListView;

    private ConversationAdapter adapter;

    TextView addressBookView;

    TextView addView;

    /**
     * Taken from the "groupType" argument and passed both to the presenter and to outgoing
     * TabChangeEvents; it stays 0 when no arguments were given.
     */
    long groupType;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // groupType is read before super.onCreate, so it is already set if the base class builds
        // the presenter during onCreate; newPresenter reads the field at call time.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            groupType = bundle.getLong("groupType");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.message);
    }

    public ConversationPresenter newPresenter() {
        return new ConversationPresenter(this,groupType);
    }

    @Override
    public void initViews() {
        addressBookView = (TextView) rootView.findViewById(R.id.tv_address_book);
        addressBookView.setOnClickListener(this);
        addView = (TextView) rootView.findViewById(R.id.tv_add);
        addView.setOnClickListener(this);
        addView.setText(getString(R.string.family_add));
        applyListView = (TextView) rootView.findViewById(R.id.tv_apply_list);
        applyListView.setOnClickListener(this);
        recyclerView = (SwipeMenuRecyclerView)rootView.findViewById(R.id.recycler);
        // The adapter is built over the presenter's conversations list, which this fragment later
        // edits directly, so every edit here is followed by notifyDataSetChanged instead of
        // handing the adapter a new list.
        adapter = new ConversationAdapter(((ConversationPresenter)presenter).conversations);
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line,getContext(),R.dimen.divider,0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            // A row tap looks up the conversation by position in the presenter's list, the same
            // list the adapter displays.
            @Override
            public void onItemClick(View itemView, int position) {
                ((ConversationPresenter)presenter).conversations.get(position).navToDetail(getActivity());
            }
        });
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 菜单点击监听。
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge closeable) {
                closeable.closeMenu(); // 关闭被点击的菜单。

                // Index 0 is the pin or unpin item and index 1 is delete whenever swipeMenuCreator
                // added both; for viewType -1 only the delete item exists, at index 0.
                int menuPosition = closeable.getPosition(); // 菜单在RecyclerView的Item中的Position。
                int adapterPosition = closeable.getAdapterPosition(); // RecyclerView的Item的position。
                final NomalConversation conversation = adapter.getConversation(adapterPosition);
                long relId = conversation.relId;
                // Rows whose relId is zero or negative are removed by any menu item and never
                // reach updateRelation, which is given the relId.
                if (relId <= 0){
                    removeConversation(conversation);
                    return;
                }
                // Any index other than 1 toggles pinning: sortTop 1 becomes 0 and any other value
                // becomes 1. The new value is sent to the presenter and also written to the local
                // object, and the list is re-sorted so the row moves to its new place at once.
                if (menuPosition != 1){
                    // 置顶操作
                    long sort = conversation.sortTop == 1l?0l:1l;
                    ((ConversationPresenter)presenter).updateRelation(sort, relId, 1, null, null,null,null );
                    conversation.sortTop = sort;
                    Collections.sort(((ConversationPresenter)presenter).conversations);
                    adapter.notifyDataSetChanged();
                } else {
                    removeConversation(conversation);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        ((ConversationPresenter)presenter).loadConversations();
        super.initViews();
    }

    /**
     * The row is dropped from the list and the adapter redrawn only when the presenter reports the
     * deletion succeeded; on false the list is left untouched.
     */
    public void removeConversation(final NomalConversation conversation){
        if (((ConversationPresenter)presenter).deleteConversation(conversation.getType(),conversation.getIdentify())) {
            ((ConversationPresenter)presenter).conversations.remove(conversation);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorClick() {
        refreshLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks login, re-sorts and republishes the unread total, and then clears
        // the message notification.
        refreshLoginState();
        refreshList();
        MessageNotifier.getInstance().cancelNotification();
    }

    /**
     * With app user info present, an empty TIM login user shows the empty page and a logged-in
     * user reloads conversations; with no user info the content page is shown.
     */
    private void refreshLoginState(){
        if (ISATApplication.getUserInfo() != null)
            if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                pageStateLayout.showEmpty();
            } else
                ((ConversationPresenter)presenter).loadConversations();
        else
            pageStateLayout.showContent();
    }

    @Override
    public void onNewMessage(TIMMessage msg) {
        // Messages are dropped for null, System or Invalid conversations, group tips and custom
        // messages not marked shown; anything else becomes its conversation's new last message.
        if (msg == null) {
            return;
        }
        if (msg.getConversation().getType() == TIMConversationType.System || msg.getConversation().getType() == TIMConversationType.Invalid) {
            return;
        }
        Message message = MessageFactory.getMessage(msg);
        if (message instanceof GroupTipMessage) { //群tip消息不需要作为last message更新会话列表
            return;
        }
        //判断消息类型
        if (message instanceof CustomMessage && !((CustomMessage) message).isShown()) {
            return; //自定义消息 过滤掉不需要显示或是不支持的消息
        }

        // A fresh wrapper is built from the message's conversation and matched by equals against
        // the existing entries so their info can be carried over.
        NomalConversation conversation = new NomalConversation(msg.getConversation());
        // Flags for addConversation: isSticky records that a matching entry existed, isUnRead that
        // copyConversationInfo returned true for it.
        boolean isSticky = false;
        boolean isUnRead = false;
        for (Conversation conversation1 : ((ConversationPresenter)presenter).conversations) {
            if (conversation.equals(conversation1)) {
                isSticky = true;
                if (((ConversationPresenter) presenter).copyConversationInfo(conversation,(NomalConversation)conversation1))
                    isUnRead = true;
                ((ConversationPresenter)presenter).conversations.remove(conversation1);
                // The old entry was removed from the list being iterated; breaking at once ends
                // the for-each loop before its iterator can detect the change and throw
                // ConcurrentModificationException.
                break;
            }
        }
        conversation.setLastMessage(MessageFactory.getMessage(msg));
        ((ConversationPresenter)presenter).addConversation(isSticky,isUnRead,conversation);
        refreshList();

    }

    @Override
    public void removeConversationById(String conversationId) {
        // Removes at most the first entry whose identify equals conversationId, skipping entries
        // with a null identify; Iterator.remove allows removal during the loop.
        for (Iterator<NomalConversation> iterator = ((ConversationPresenter)presenter).conversations.iterator(); iterator.hasNext();) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(conversationId)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 刷新会话列表
     */
    @Override
    public void refreshList() {
        Collections.sort(((ConversationPresenter)presenter).conversations);
        // The adapter and page state are updated only when both exist; otherwise only the sort and
        // the unread event happen.
        if(adapter != null && pageStateLayout != null){
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount()==0){
                pageStateLayout.showEmpty();
            }else {
                pageStateLayout.showContent();
            }
        }
        // Example: conversations with 2, 0 and 3 unread give 5, which travels in the event's tabId
        // field together with groupType.
        long unreadTotal = calculateUnreadTotal();
        TabChangeEvent event = new TabChangeEvent(1024);
        event.tabId = unreadTotal;
        event.groupType = groupType;
        EventBus.getDefault().post(event);
    }

    private long calculateUnreadTotal() {
        long total = 0;
        for (Conversation conversation : ((ConversationPresenter)presenter).conversations) {
            total += conversation.getUnreadNum();
        }
        return total;
    }

    @Override
    public void onCommitAction() {
        ActivityLauncher.startCommonPage(getContext(), SystemMessageFragment.class.getName());
    }

    @Subscribe
    public void onEvent(IMLoginEvent event) {
        // A successful login (1000) loads conversations only when the list is null or empty, so a
        // filled list is not reloaded; 1001 shows the error page.
        switch (event.eventType) {
            case 1000:
                if (((ConversationPresenter)presenter).conversations != null && ((ConversationPresenter)presenter).conversations.size() != 0)
                    break;
                ((ConversationPresenter)presenter).loadConversations();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_list:
                ActivityLauncher.startCommonPage(getContext(),ApplyListFragment.class.getName());
                break;
            case R.id.tv_address_book:
                String loginUser = TIMManager.getInstance().getLoginUser();
                LogUtil.e("" + loginUser);
                // Contacts open only when TIM reports a logged-in user; otherwise
                // refreshLoginState updates the page state instead.
                if (!TextUtils.isEmpty(loginUser)){
                    ActivityLauncher.openCommonContacts(getContext(),1);
                } else {
                    refreshLoginState();
                }
                break;
            case R.id.tv_add:
                // The current groupType is forwarded to FamilyAddFragment2 under the same
                // "groupType" key this fragment reads in onCreate.
                Bundle bundle = new Bundle();
                bundle.putLong("groupType",groupType);
                ActivityLauncher.startCommonPageWithBundle(getContext(), FamilyAddFragment2.class.getName(),bundle);
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }

    /**
     * Builds each row's right-side swipe menu from its viewType: -1 gets only delete, 0 gets a pin
     * item plus delete, and any other value gets a wider unpin item plus delete, so delete sits at
     * index 1 whenever a pin item exists.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            // Base item width is 80 dp in pixels; the unpin item uses width*3/2, about 120 dp,
            // with integer division on the pixel value.
            int width = DensityUtil.dp2px(getContext(), 80);
            if (viewType != -1) {// 添加右侧的，如果不添加，则右侧不会出现菜单。
            if(viewType == 0){
                SwipeMenuItem topItem = new SwipeMenuItem(getContext());
                topItem.setWidth(width);
                topItem.setText(R.string.set_top);
                topItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                topItem.setTextSize(13);
                topItem.setBackgroundColorResource(R.color.gray_text);
                topItem.setTextColorResource(R.color.white);
                rightMenu.addMenuItem(topItem);
            }else {
                SwipeMenuItem topItem = new SwipeMenuItem(getContext());
                topItem.setWidth(width*3/2);
                topItem.setText(R.string.cancel_top);
                topItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                topItem.setTextSize(13);
                topItem.setBackgroundColorResource(R.color.gray_text);
                topItem.setTextColorResource(R.color.white);
                rightMenu.addMenuItem(topItem);
            }
            }
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setWidth(width);
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setTextSize(13);
            deleteItem.setText(R.string.delete);
            deleteItem.setBackgroundColorResource(R.color.red);
            deleteItem.setTextColorResource(R.color.white);
            rightMenu.addMenuItem(deleteItem);
        }
    };
}
