package com.valdeza.ehealth.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;

/**
 * A click listener for one view inside a list row: the click goes to the adapter's item click
 * listener with the clicked view and the row position fixed when the row was bound, so the
 * listener can tell the row's buttons apart by view id. The view holder passed is the row's,
 * found through the list the view sits in (null when it is not in a list).
 */
public class FocusClickListener implements View.OnClickListener {
    private final BaseRecyclerAdapter.OnItemClickListener listener;
    private final int position;

    public FocusClickListener(BaseRecyclerAdapter.OnItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(findHolder(v), v, position);
        }
    }

    private static RecyclerView.ViewHolder findHolder(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        return parent == null ? null : ((RecyclerView) parent).findContainingViewHolder(view);
    }
}
