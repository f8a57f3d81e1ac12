/*
 * Lists notes in a swipeable list and lets each be opened or deleted. The presenter's loadNotes
 * runs on loadData, on each resume, on pull-to-refresh and after a successful delete. Its result
 * comes back as an ImNoteEvent handled by the EventBus subscriber, which fills the adapter.
 * Deletion goes through deleteNote and reports back as a DeLImNoteEvent, a row tap passes the note
 * to NoteDetailFragment, and the top-right button opens GroupMessageFragment.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DeLImNoteEvent;
import com.valdeza.ehealth.event.ImNoteEvent;
import com.valdeza.ehealth.model.entity.contact.Note;
import com.valdeza.ehealth.ui.adapter.ConversationGroupAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.Subscribe;

public class NoteListFragment extends BaseFragment {

    SwipeMenuRecyclerView recyclerView;

    ConversationGroupAdapter adapter;

    SwipeRefreshLayout refreshLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public void loadData() {
        // The loading state shown here is replaced by content, empty or error when the ImNoteEvent
        // arrives.
        pageStateLayout.showLoading();
        ((ContactPresenter)presenter).loadNotes();
    }

    @Override
    public void onResume() {
        // Notes are fetched again every time the page comes back to the front, not only on first
        // load.
        super.onResume();
        ((ContactPresenter)presenter).loadNotes();
    }

    @Override
    public void initViews() {
        adapter = new ConversationGroupAdapter(R.layout.item_conversation_group);
        TextView tvRightTop = (TextView) rootView.findViewById(R.id.tv_top_commit);
        tvRightTop.setText("");
        tvRightTop.setVisibility(View.VISIBLE);
        tvRightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startCommonPage(getActivity(), GroupMessageFragment.class.getName());
            }
        });
        recyclerView = (SwipeMenuRecyclerView)rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ContactPresenter)presenter).loadNotes();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The adapter item is cast to Parcelable and stored under "note", the key
                // NoteDetailFragment.loadData reads.
                bundle.putParcelable("note",(Parcelable) adapter.getData().get(position));
                ActivityLauncher.startCommonPageWithBundle(getActivity(),NoteDetailFragment.class.getName(),bundle);
            }
        });
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 菜单点击监听。
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge closeable) {
                closeable.closeMenu(); // 关闭被点击的菜单。

                // swipeMenuCreator adds only a delete item, so any menu click deletes, and only
                // the adapter position is needed to find the note's noteId.
                int adapterPosition = closeable.getAdapterPosition(); // RecyclerView的Item的position。
                // This loading overlay is cleared in the DeLImNoteEvent handler, on success or
                // failure.
                showLoading();
                ((ContactPresenter)presenter).deleteNote(((Note) adapter.getData().get(adapterPosition)).noteId);
            }
        });
        recyclerView.setAdapter(adapter);
        super.initViews();
    }

    @Subscribe
    public void onEvent(ImNoteEvent event) {
        // The pull-to-refresh spinner is stopped on every result, success or failure.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // On an empty result only the empty page is shown and setNewData is skipped;
                // otherwise the adapter data is replaced with the new list.
                if (event.dataList.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                    adapter.setNewData(event.dataList);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DeLImNoteEvent event) {
        hideLoading();
        switch (event.eventType) {
            // After a successful delete the notes are fetched again so the removed row disappears
            // from the list.
            case 1000:
                ToastUtil.show(getActivity(),"");
                ((ContactPresenter)presenter).loadNotes();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_group_tools;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Every row gets the same single 80 dp delete item on the right, whatever its viewType.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            int width = DensityUtil.dp2px(getContext(), 80);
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
