package com.valdeza.ehealth.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valdeza.ehealth.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Pull-to-refresh around a list (a SwipeMenuRecyclerView with id R.id.recycler_view, made here;
 * a RecyclerView given as child in the layout is used instead). The list's LoadMoreAdapter shows
 * the load-more state set through this layout and asks the OnLoadMoreListener for the next page.
 * <p>
 * The state calls come under several names: idle ("more may follow") is loadMoreComplete, no more
 * pages is loadMoreEnd, failed is loadMoreFail, ready-to-load is setupLoadMore. A state set before
 * the adapter is attached is kept and applied to it.
 */
public class CommonSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private RecyclerView recyclerView;
    private LoadMoreAdapter loadMoreAdapter;
    private OnLoadMoreListener onLoadMoreListener;
    /** -1: nothing pending; otherwise a LoadMoreAdapter state. */
    private int pendingState = -1;
    private boolean pendingDisabled;

    public CommonSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CommonSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new SwipeMenuRecyclerView(context);
        recyclerView.setId(R.id.recycler_view);
        recyclerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(recyclerView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != recyclerView && child instanceof RecyclerView) {
                removeView(recyclerView);
                recyclerView = (RecyclerView) child;
                break;
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof LoadMoreAdapter) {
            bindLoadMoreAdapter((LoadMoreAdapter) adapter);
        }
        recyclerView.setAdapter(adapter);
    }

    /** Called by the LoadMoreAdapter made with this layout, and by setAdapter. */
    void bindLoadMoreAdapter(LoadMoreAdapter adapter) {
        loadMoreAdapter = adapter;
        if (pendingDisabled) {
            adapter.disableLoadMore();
        }
        if (pendingState >= 0) {
            applyState(pendingState);
        }
        pendingDisabled = false;
        pendingState = -1;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    /** Padding around the list content, which scrolls through the padding. */
    public void setClipToPadding(int padding) {
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
    }

    /**
     * Even spacing between the cells of a grid (or the rows of a list); with includeEdge the outer
     * edges get the same spacing.
     */
    public void setDividerSpacing(final int spacing, final boolean includeEdge) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                int spanCount = 1;
                int column = 0;
                int row = position;
                if (manager instanceof GridLayoutManager && position >= 0) {
                    GridLayoutManager grid = (GridLayoutManager) manager;
                    spanCount = grid.getSpanCount();
                    GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                    if (lookup.getSpanSize(position) == spanCount) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    }
                    column = lookup.getSpanIndex(position, spanCount);
                    row = lookup.getSpanGroupIndex(position, spanCount);
                }
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                    outRect.top = row == 0 ? spacing : 0;
                    outRect.bottom = spacing;
                } else {
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    outRect.top = row > 0 ? spacing : 0;
                    outRect.bottom = 0;
                }
            }
        });
    }

    /** The pull-to-refresh has finished: the spinner stops. */
    public void refreshComplete() {
        setRefreshing(false);
    }

    // ---- load-more states ----

    private void applyState(int state) {
        if (loadMoreAdapter == null) {
            pendingState = state;
            return;
        }
        switch (state) {
            case LoadMoreAdapter.STATE_END:
                loadMoreAdapter.showNoMore();
                break;
            case LoadMoreAdapter.STATE_FAILED:
                loadMoreAdapter.showLoadFailed();
                break;
            default:
                loadMoreAdapter.showLoadComplete();
                break;
        }
    }

    /** A page arrived and more may follow. */
    public void loadMoreComplete() {
        applyState(LoadMoreAdapter.STATE_IDLE);
    }

    public void finishLoadMore() {
        loadMoreComplete();
    }

    public void setLoadMoreComplete() {
        loadMoreComplete();
    }

    public void loadComplete() {
        loadMoreComplete();
    }

    /** The last page arrived. */
    public void loadMoreEnd() {
        applyState(LoadMoreAdapter.STATE_END);
    }

    public void setLoadMoreEnd() {
        loadMoreEnd();
    }

    public void noMoreData() {
        loadMoreEnd();
    }

    public void setNoMore() {
        loadMoreEnd();
    }

    public void showLoadMoreEnd() {
        loadMoreEnd();
    }

    public void showNoMore() {
        loadMoreEnd();
    }

    /** Loading the next page failed; the row offers a retry. */
    public void loadMoreFail() {
        applyState(LoadMoreAdapter.STATE_FAILED);
    }

    public void loadMoreFailed() {
        loadMoreFail();
    }

    public void setLoadMoreFailed() {
        loadMoreFail();
    }

    public void loadMoreError() {
        loadMoreFail();
    }

    public void showLoadMoreError() {
        loadMoreFail();
    }

    /** Load-more on (again), idle. */
    public void setupLoadMore() {
        if (loadMoreAdapter == null) {
            pendingDisabled = false;
            pendingState = LoadMoreAdapter.STATE_IDLE;
        } else {
            loadMoreAdapter.initLoadMore();
        }
    }

    public void finishSetup() {
        setupLoadMore();
    }

    public void resetLoadState() {
        setupLoadMore();
    }

    /** No load-more row: the list is complete in one request. */
    public void disableLoadMore() {
        if (loadMoreAdapter == null) {
            pendingDisabled = true;
        } else {
            loadMoreAdapter.disableLoadMore();
        }
    }
}
