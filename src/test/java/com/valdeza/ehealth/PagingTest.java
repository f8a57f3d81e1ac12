/*
 * Wires a CommonSwipeRefreshLayout to a LoadMoreAdapter that wraps an adapter adding three rows
 * per page, and counts the load-more requests the layout makes. It checks the footer through a
 * page, a failed load with a tap to retry, and the end of the list. Each change to the data or
 * footer state is followed by running the main looper, so the RecyclerView lays out again before
 * the footer is read.
 */
package com.valdeza.ehealth;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The paging that the app's lists rest on: CommonSwipeRefreshLayout asking for pages through LoadMoreAdapter. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    /**
     * Shared by addPage and RowsAdapter; the adapter reads it by position.
     */
    private final List<String> rows = new ArrayList<>();
    private int pagesAsked;

    @Test
    public void pagesAreAskedForUntilTheLastOneAndAFailedPageIsRetriedOnATap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonSwipeRefreshLayout layout = new CommonSwipeRefreshLayout(activity);
        layout.setOnLoadMoreListener(() -> pagesAsked++);
        layout.setLayoutManager(new LinearLayoutManager(activity));
        RowsAdapter inner = new RowsAdapter();
        layout.setAdapter(new LoadMoreAdapter(inner, layout));
        activity.setContentView(layout);

        addPage(inner);
        // Showing the first page makes the layout ask for the next one.
        assertEquals(1, pagesAsked);

        layout.loadMoreFail();
        settle();
        assertEquals("加载失败，点击重试", footer(layout).getText().toString());
        ((android.view.View) footer(layout).getParent()).performClick();
        // The tap went to the footer's row view, the text's parent, and counts as a second
        // request.
        settle();
        assertEquals(2, pagesAsked);

        layout.loadMoreEnd();
        addPage(inner);
        assertEquals("没有更多了", footer(layout).getText().toString());
        // After loadMoreEnd, a new page shows the end text and no further request is made.
        assertEquals(2, pagesAsked);
    }

    private void addPage(RowsAdapter inner) {
        int start = rows.size();
        for (int i = 0; i < 3; i++) {
            rows.add("row " + (start + i));
        }
        // For the second page, start is 3 and rows 3 to 5 are inserted.
        inner.notifyItemRangeInserted(start, 3);
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
    }

    private static TextView footer(CommonSwipeRefreshLayout layout) {
        RecyclerView list = layout.getRecyclerView();
        // The last laid-out child is taken as the footer row; its first TextView holds the footer
        // text.
        ViewGroup last = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        for (int i = 0; i < last.getChildCount(); i++) {
            if (last.getChildAt(i) instanceof TextView) {
                return (TextView) last.getChildAt(i);
            }
        }
        throw new AssertionError("no footer row");
    }

    private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
