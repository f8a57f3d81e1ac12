package com.valdeza.ehealth.util.ui;

import android.support.v7.widget.GridLayoutManager;

import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;

/**
 * Items the adapter reports as enabled (BaseRecyclerAdapter.isItemEnabled) take one cell; any
 * other row (e.g. a section title) takes the whole width.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final BaseRecyclerAdapter adapter;
    private final int spanCount;

    public GridSpanSizeLookup(BaseRecyclerAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isItemEnabled(position) ? 1 : spanCount;
    }
}
