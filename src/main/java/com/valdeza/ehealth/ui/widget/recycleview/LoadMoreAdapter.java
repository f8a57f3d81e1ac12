/*
 * Combines fixed views with an inner adapter's rows in one adapter. It maps each outer position to
 * a header, an inner position, a footer or the trailing status row, and gives each kind its own
 * range of view types. InnerObserver shifts the inner adapter's change events by the header count,
 * so callers keep notifying the inner adapter as usual. Binding the status row while it is idle
 * triggers a page request, which posts to the refresh layout's listener and marks the state
 * loading; the layout then reports the outcome through the show methods. With a grid, the layout
 * manager must be set before the adapter, because the full-width span lookup is installed only at
 * attach time.
 */
package com.valdeza.ehealth.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter with header views, footer views and a load-more row at the end:
 * rows are [headers][inner items][footers][load-more row]. The inner adapter's own view holders
 * are used as they are, so their getAdapterPosition() counts the headers (see getHeaderCount()).
 * <p>
 * The load-more row shows the state set by the layout (loadMoreComplete / loadMoreEnd /
 * loadMoreFail on CommonSwipeRefreshLayout) or directly here. It is shown only while the inner
 * adapter has items. When it comes into view in the idle state, the layout's OnLoadMoreListener is
 * asked for the next page (not while the layout is refreshing); a tap on the row in the failed or
 * idle state calls the retry listener, or asks the layout again when there is none.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Status row states. requestNextPage sets LOADING itself; the others arrive through the show
     * methods and initLoadMore.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_END = 2;
    static final int STATE_FAILED = 3;

    /**
     * View types sit at the bottom of the int range so they stay apart from the inner adapter's
     * types. Header i gets TYPE_HEADER_BASE + i, with room for 100000 headers, and footer i gets
     * TYPE_FOOTER_BASE + i.
     */
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100001;

    private final RecyclerView.Adapter inner;
    /**
     * Stays null when the RecyclerView constructor is used. Page requests then come only through
     * the retry listener, and the idle row is blank without one.
     */
    private CommonSwipeRefreshLayout layout;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean loadMoreEnabled = true;
    private View.OnClickListener retryListener;

    public LoadMoreAdapter(RecyclerView.Adapter inner, CommonSwipeRefreshLayout layout) {
        this(inner);
        this.layout = layout;
        if (layout != null) {
            // Lets the layout apply any state or disable request it stored before this adapter
            // existed.
            layout.bindLoadMoreAdapter(this);
        }
    }

    /** Without a refresh layout nothing asks for pages by itself; the retry listener does it. */
    public LoadMoreAdapter(RecyclerView.Adapter inner, RecyclerView recyclerView) {
        this(inner);
    }

    private LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Without this observer the wrapper would not hear of inner changes and its positions
        // would go stale.
        inner.registerAdapterDataObserver(new InnerObserver());
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    // ---- headers and footers ----

    public void addHeaderView(View view) {
        headers.add(view);
        // Every later position shifts, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    // ---- load-more state ----

    /** Idle: the next page may be asked for. */
    public void showLoadComplete() {
        setState(STATE_IDLE);
    }

    public void showLoading() {
        setState(STATE_LOADING);
    }

    /** No more pages. */
    public void showNoMore() {
        setState(STATE_END);
    }

    public void setLoadEnd() {
        showNoMore();
    }

    public void showLoadFailed() {
        setState(STATE_FAILED);
    }

    /** Removes the load-more row until initLoadMore(). */
    public void disableLoadMore() {
        if (loadMoreEnabled) {
            // Read before the flag changes, since isLoadMoreShown depends on it.
            boolean shown = isLoadMoreShown();
            loadMoreEnabled = false;
            if (shown) {
                // Once the flag is off, getItemCount() equals the removed row's old index. With 1
                // header, 3 items and no footers, the row was at 4 and the count drops to 4.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public void hideLoadMore() {
        disableLoadMore();
    }

    /** Turns the load-more row on again, in the idle state. */
    public void initLoadMore() {
        loadMoreEnabled = true;
        // Assigned directly rather than through setState and followed by a full refresh, because
        // the row may be reappearing.
        state = STATE_IDLE;
        notifyDataSetChanged();
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    int getState() {
        return state;
    }

    boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    private void setState(int newState) {
        // Skipping an unchanged state avoids rebinding the row; rebinding it while idle would ask
        // for another page.
        if (state == newState) {
            return;
        }
        state = newState;
        // While the row is hidden the new state is only stored, and it shows once the row appears.
        if (isLoadMoreShown()) {
            // The status row is always last.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private boolean isLoadMoreShown() {
        return loadMoreEnabled && inner.getItemCount() > 0;
    }

    private void requestNextPage(View from) {
        // Nothing is requested without a layout and a listener, or while a pull-to-refresh is
        // running; the state then stays as it was.
        if (layout == null || layout.getOnLoadMoreListener() == null || layout.isRefreshing()) {
            return;
        }
        // Set without notifying. Callers bind the row right after, so it shows the spinner without
        // another rebind.
        state = STATE_LOADING;
        final CommonSwipeRefreshLayout.OnLoadMoreListener listener = layout.getOnLoadMoreListener();
        // Posted, so the listener never runs inside a layout pass of the list.
        from.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMore();
            }
        });
    }

    // ---- adapter ----

    @Override
    public int getItemCount() {
        // Example: 1 header, 3 inner items, 1 footer and the status row give 6; with an empty
        // inner adapter the count is 2.
        return headers.size() + inner.getItemCount() + footers.size() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = inner.getItemCount();
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        // Continuing that example, position 0 is the header, 1 to 3 map to inner 0 to 2, 4 is the
        // footer and 5 is the status row.
        position -= headers.size();
        if (position < innerCount) {
            return inner.getItemViewType(position);
        }
        position -= innerCount;
        if (position < footers.size()) {
            return TYPE_FOOTER_BASE + position;
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreHolder(parent.getContext());
        }
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            // The stored view itself becomes the holder's item view, so each header or footer has
            // one holder and its own type.
            return new FixedHolder(detach(headers.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return new FixedHolder(detach(footers.get(viewType - TYPE_FOOTER_BASE)));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    /**
     * A view can have only one parent, so it is taken out of any earlier parent before being
     * reused.
     */
    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // Gives the view list layout params when it has none of that type, at full width and with
        // its own height or wrap_content.
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
        }
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Binding the row while idle, as when it scrolls into view, asks for the next page
            // before bind draws the row, so the row already shows loading.
            if (state == STATE_IDLE && layout != null && layout.getOnLoadMoreListener() != null) {
                requestNextPage(holder.itemView);
            }
            loadMoreHolder.bind(state);
            return;
        }
        if (holder instanceof FixedHolder) {
            // Headers and footers carry their own content and need no binding.
            return;
        }
        // The inner adapter sees its own positions, shifted back by the header count.
        inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof LoadMoreHolder || holder instanceof FixedHolder) {
            // Payloads are ignored for the fixed rows and the status row, which are always bound
            // in full.
            onBindViewHolder(holder, position);
        } else {
            inner.onBindViewHolder(holder, position - headers.size(), payloads);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only holders made by the inner adapter are passed on to it.
        if (!(holder instanceof LoadMoreHolder) && !(holder instanceof FixedHolder)) {
            inner.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadMoreHolder) && !(holder instanceof FixedHolder)) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadMoreHolder) && !(holder instanceof FixedHolder)) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    /** In a grid, headers, footers and the load-more row take a whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The current lookup is kept so inner items keep their own span sizes.
            final GridLayoutManager.SpanSizeLookup innerLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example with 3 spans and 1 header: position 0 gives innerPosition -1 and
                    // takes all 3 spans, and so does every position past the inner items.
                    int innerPosition = position - headers.size();
                    if (innerPosition < 0 || innerPosition >= inner.getItemCount()) {
                        return grid.getSpanCount();
                    }
                    return innerLookup.getSpanSize(innerPosition);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        inner.onDetachedFromRecyclerView(recyclerView);
    }

    /** Passes the inner adapter's changes on, shifted by the headers. */
    private class InnerObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // A full change of the inner adapter refreshes everything.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // The load-more row appears or goes with the first item / the last removal, so a
            // change across empty is a full change.
            if (inner.getItemCount() == itemCount) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // An empty inner adapter after the removal means the status row has gone as well, so
            // the whole list is refreshed.
            if (inner.getItemCount() == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                // Each moved row is shifted by the header count.
                notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
            }
        }
    }

    static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** The load-more row: a spinner and a line of text. */
    class LoadMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ProgressBar progressBar;
        final TextView textView;
        /**
         * Kept so bind can restore the height after the blank case set it to 0.
         */
        final int rowHeight;

        LoadMoreHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            float density = context.getResources().getDisplayMetrics().density;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            // 44 dp: at density 3 the row is 132 px tall.
            rowHeight = (int) (44 * density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            int size = (int) (18 * density);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(size, size);
            barParams.rightMargin = (int) (8 * density);
            row.addView(progressBar, barParams);
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(Color.parseColor("#999999"));
            row.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The whole row takes taps, not only the text.
            row.setOnClickListener(this);
        }

        void bind(int state) {
            // Idle with nobody to ask for a page: the row takes no room.
            boolean blank = state == STATE_IDLE && retryListener == null
                    && (layout == null || layout.getOnLoadMoreListener() == null);
            // Height 0 and INVISIBLE together hide the row while it still counts in getItemCount.
            itemView.getLayoutParams().height = blank ? 0 : rowHeight;
            itemView.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
            // The spinner shows only while loading.
            progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            switch (state) {
                case STATE_LOADING:
                    textView.setText("正在加载...");
                    break;
                case STATE_END:
                    textView.setText("没有更多了");
                    break;
                case STATE_FAILED:
                    textView.setText("加载失败，点击重试");
                    break;
                default:
                    textView.setText("点击加载更多");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Taps during loading or after the last page do nothing.
            if (state != STATE_FAILED && state != STATE_IDLE) {
                return;
            }
            if (retryListener != null) {
                // The retry listener takes precedence, and the state is left for its caller to
                // change.
                retryListener.onClick(v);
            } else if (layout != null && layout.getOnLoadMoreListener() != null) {
                requestNextPage(v);
                // Redraws this holder at once; if requestNextPage returned early, the row stays as
                // it was.
                bind(state);
            }
        }
    }
}
