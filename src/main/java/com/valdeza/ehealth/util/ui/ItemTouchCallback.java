package com.valdeza.ehealth.util.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;

/**
 * Drag-to-reorder for a grid or list. Only items the adapter reports as pinned
 * (BaseRecyclerAdapter.isItemPinned) can be dragged or dropped onto; each move goes to the
 * ItemMoveListener. Drags are started by the owner (no long-press start), and there is no swipe.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!isPinned(recyclerView, viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !isPinned(recyclerView, to)) {
            return false;
        }
        listener.moveItem(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private static boolean isPinned(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter instanceof BaseRecyclerAdapter
                && ((BaseRecyclerAdapter) adapter).isItemPinned(position);
    }
}
