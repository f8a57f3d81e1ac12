/*
 * getItemOffsets reserves space above labelled rows, and onDraw paints the band into that gap.
 * Both look up the same map by adapter position, so a row gets both the gap and the band, or
 * neither.
 */
package com.valdeza.ehealth.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.util.DensityUtil;

import java.util.Map;

/**
 * Puts a coloured band with a label above the rows the map names (adapter position to label,
 * e.g. the first diary of each year). The map is read on every layout, so the owner may refill it.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int BAND_COLOR = 0xFFF2F2F2;
    private static final int TEXT_COLOR = 0xFF666666;

    private final Map<Integer, String> labels;
    private final int bandHeight;
    private final int textPadding;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorDividerDecoration(Context context, Map<Integer, String> labels) {
        this.labels = labels;
        this.bandHeight = DensityUtil.dp2px(context, 32);
        this.textPadding = DensityUtil.dp2px(context, 15);
        bandPaint.setColor(BAND_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(DensityUtil.dp2px(context, 14));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row that is being removed reports NO_POSITION, and it only gets a gap if the map holds
        // that key.
        int position = parent.getChildAdapterPosition(view);
        // Only the top offset is set, which pushes the row down by bandHeight; this is the gap
        // that onDraw fills.
        outRect.set(0, labels.containsKey(position) ? bandHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The band spans the list's inner width, inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only the children that are currently laid out are visited, so bands for rows scrolled
        // off screen are not drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String label = labels.get(parent.getChildAdapterPosition(child));
            if (label == null) {
                continue;
            }
            // The band ends just above the row's top margin and starts bandHeight higher. For
            // example, a row at 200 px with no margin and a 96 px band (32 dp at 3x) fills 104 to
            // 200.
            int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            int top = bottom - bandHeight;
            c.drawRect(left, top, right, bottom, bandPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text vertically, using fm.top as a negative ascent. For example, a 96 px
            // band with fm.top -40 and fm.bottom 10 puts the baseline at top + 63.
            float baseline = top + (bandHeight - fm.bottom - fm.top) / 2f;
            c.drawText(label, left + textPadding, baseline, textPaint);
        }
    }
}
