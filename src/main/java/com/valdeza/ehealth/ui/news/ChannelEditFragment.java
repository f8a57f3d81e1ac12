/*
 * Lets the user select and reorder news categories in a four-column grid, using the list carried
 * by a sticky ChannelStorgeEvent. A category counts as selected when its cateType is "focus", and
 * selected ones sit before the first category with an empty type. Tapping an unselected item marks
 * it "focus" and moves it to that boundary; tapping an item's delete icon clears its type and
 * moves it to the boundary too. A long press on a selected item turns on the adapter's edit mode,
 * after which pressing a selected item outside its delete icon starts a drag. Both drags (through
 * ItemTouchCallback) and taps reorder the list through moveItem.
 */
package com.valdeza.ehealth.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ChannelStorgeEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ChannelAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ui.GridSpanSizeLookup;
import com.valdeza.ehealth.util.ui.ItemMoveListener;
import com.valdeza.ehealth.util.ui.ItemTouchCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

public class ChannelEditFragment extends BaseFragment implements ItemMoveListener {
    private RecyclerView recyclerView;

    private ChannelAdapter adapter;

    /**
     * Read once in onCreate and reordered in place by moveItem; findFirstUnselected scans it to
     * find where the selected items end.
     */
    private ArrayList<Category> categories;

    private ImageView closeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus returns null from getStickyEvent when no such sticky event has been posted, so
        // a ChannelStorgeEvent must be posted sticky before this fragment is created.
        categories = EventBus.getDefault().getStickyEvent(ChannelStorgeEvent.class).categories;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        adapter = new ChannelAdapter();
        adapter.setCategories(categories);
        // The same span count of 4 is passed to the manager and to GridSpanSizeLookup; changing
        // one without the other makes them disagree about the column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, 4));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only leaves edit mode; the current order and selection stay as they are.
                adapter.setEditMode(false);
            }
        });
        // The callback reports drag moves back to this fragment's moveItem through the
        // ItemMoveListener interface; drags are started by hand in onInterceptTouchEvent.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(this);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {
                LogUtil.d("onItemLongClick");
                // Only selected items switch the grid into edit mode; long presses on unselected
                // ones do nothing.
                if ("focus".equals(adapter.getCategory(position).getCateType())) {
                    adapter.setEditMode(true);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                LogUtil.d("onInterceptTouchEvent:"+e.getAction()+"----"+adapter.isEditMode());
                // Only ACTION_DOWN in edit mode is inspected, and the method returns false on
                // every path, so the RecyclerView and its children still get each event, including
                // the delete icon's click.
                if (adapter.isEditMode() && e.getAction() == MotionEvent.ACTION_DOWN) {

                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView instanceof RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) childView;
                        ImageView deleteButton = (ImageView) relativeLayout.findViewById(R.id.iv_delete);
                        // The delete icon's bounds are relative to the item, so the item's left
                        // and top are added: with the item at left 200, top 100 and the icon
                        // spanning 150..190 by 0..40, only touches at x 350..390 and y 100..140
                        // count as hitting it.
                        int left = relativeLayout.getLeft();
                        int top = relativeLayout.getTop();
                        /*
                        判断用户操作的位置如果在删除按钮的位置就让系统全权进行处理
                        如果用户在非删除按钮的地方点击,就进行拖放事件
                         */
                        if (e.getX() >= left + deleteButton.getLeft()
                                && e.getX() <= left + deleteButton.getRight()
                                && e.getY() >= top + deleteButton.getTop()
                                && e.getY() <= top + deleteButton.getBottom()) {
                            return false;
                        } else {
                            int itemPos = recyclerView.getChildLayoutPosition(childView);
                            // getChildLayoutPosition returns -1 for a view without a layout
                            // position, which this guard keeps away from getCategory.
                            if (itemPos >= 0) {
                                if ("focus".equals(adapter.getCategory(itemPos).getCateType())) {
                                    itemTouchHelper.startDrag(recyclerView.getChildViewHolder(childView));
                                }
                            }
                        }
                    }


                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                LogUtil.d("点击的是:" + position);

                // An ImageView here is the item's delete icon; its parent is the item view, whose
                // current layout position replaces the position passed in.
                if (v instanceof ImageView) {
                    position = recyclerView.getChildLayoutPosition((View) v.getParent());
                    Category category = adapter.getCategory(position);
                    v.setVisibility(View.GONE);
                    // The boundary is found before the type is cleared, so the scan still sees the
                    // clicked item as selected.
                    int firstUnselectedPos = findFirstUnselected();
                    category.setCateType("");
                    moveItem(position, firstUnselectedPos);
                } else if (v instanceof RelativeLayout) {
                    position = recyclerView.getChildLayoutPosition(v);
                    Category category = adapter.getCategory(position);
                    if (!"focus".equals(category.getCateType())) {
                        if (adapter.isEditMode()) {
                            v.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
                        }
                        // Example: in [A focus, B focus, C, D] clicking D (3) finds boundary 2,
                        // marks D "focus" and moves it 3 to 2, giving [A, B, D, C] so D becomes
                        // the last selected item.
                        int firstUnselectedPos = findFirstUnselected();
                        category.setCateType("focus");
                        moveItem(position, firstUnselectedPos);
                    }
                }
                LogUtil.d("!!!!!!!!!点击的是:" + position);

            }
        });
        super.initViews();
    }

    /**
     * Returns the index of the first category whose cateType is null or empty, and 0 when the list
     * is null, empty or has no such category.
     */
    private int findFirstUnselected() {
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (TextUtils.isEmpty(categories.get(i).getCateType())) {
                    return i;
                }
            }

        }

        return 0;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Removing first and then inserting at toPosition keeps the others in order; moving 3 to 1
        // in [A, B, C, D] gives [A, D, B, C]. The adapter is told afterwards so it can animate the
        // move.
        categories.add(toPosition, categories.remove(fromPosition));
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel;
    }

    @Override
    public BasePresenter createPresenter() {
        // This screen works without a presenter.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
