/*
 * Draws the group bands for the rows of a RecyclerView. getItemOffsets reserves a gap of
 * titleHeight above every row that starts a group. onDraw paints the band into that gap.
 * onDrawOver paints a band at the top of the list for the group of the first visible row. All
 * three read the shared data list through tagAt and startsGroup, so every row's position must
 * index the same list.
 */
package com.valdeza.ehealth.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Group headers for a contact list sorted by tag: a band with the tag above the first row of each
 * group, and the current group's band held at the top while scrolling (pushed up by the next
 * group's band). Adapter positions index the data list given with setData.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    /**
     * May be null; tagAt then returns null for every row, so no gaps or bands appear.
     */
    private List<? extends ContactItem> data;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * 28dp in pixels, e.g. 56px at density 2; the gap and both bands use this one height so they
     * line up.
     */
    private final int titleHeight;
    private final int textPadding;

    public SuspensionDecoration(Context context, List<? extends ContactItem> data) {
        this.data = data;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (28 * density);
        textPadding = (int) (16 * density);
        bgPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public void setData(List<? extends ContactItem> data) {
        this.data = data;
    }

    /**
     * Null for positions outside the list and for rows whose item turns suspension off. This
     * covers -1 from findFirstVisibleItemPosition and first + 1 past the last row.
     */
    private String tagAt(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        ContactItem item = data.get(position);
        return item.isShowSuspension() ? item.getSuspensionTag() : null;
    }

    /** The first row of a group: its tag differs from the row above. */
    private boolean startsGroup(int position) {
        String tag = tagAt(position);
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        // With tags A, A, B, positions 0 and 2 start groups and position 1 does not. A tagged row
        // below an untagged row also starts a group, because equals(null) is false.
        return position == 0 || !tag.equals(tagAt(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout position is used, like in onDraw and findViewHolderForLayoutPosition in
        // onDrawOver, so the gap and the bands are placed by the same index.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, startsGroup(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (startsGroup(position)) {
                // The band fills the gap getItemOffsets reserved, ending just above the child's
                // top margin.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - titleHeight, right, bottom, tagAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // NO_POSITION (-1) makes tagAt return null, so the early return below covers an empty
        // list.
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = tagAt(first);
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        boolean pushed = false;
        String next = tagAt(first + 1);
        // With top 0, titleHeight 56 and the first row's bottom at 40, the canvas moves up by 16.
        // The band then ends at the row's bottom, where the next group's band from onDraw begins.
        if (next != null && !next.equals(tag) && child.getBottom() < top + titleHeight) {
            // The next group's band pushes this one up.
            c.save();
            c.translate(0, child.getBottom() - (top + titleHeight));
            pushed = true;
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + titleHeight, tag);
        // Restores only after a save, which keeps save and restore calls balanced.
        if (pushed) {
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, bgPaint);
        textPaint.getTextBounds(tag, 0, tag.length(), textBounds);
        // Baseline sits half the text height below the band's middle, e.g. top 0, bottom 56, text
        // height 20 gives y 38.
        float y = top + (bottom - top) / 2f + textBounds.height() / 2f;
        c.drawText(tag, left + textPadding, y, textPaint);
    }
}
