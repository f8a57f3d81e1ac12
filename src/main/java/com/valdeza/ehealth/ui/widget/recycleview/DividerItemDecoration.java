/*
 * Reserves space after each item except the adapter's last and paints a divider into that space,
 * below items in a vertical list and to the right of them in a horizontal one. getItemOffsets and
 * onDraw share hasDivider and isVertical, so the gap that is made and the strip that is painted
 * cover the same items and the same side.
 */
package com.valdeza.ehealth.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of one colour after every item but the last. The divider is heightRes thick and
 * starts paddingRes in from the leading edge (0 for no inset), the way list rows are separated:
 * new DividerItemDecoration(R.color.line, ctx, R.dimen.divider, R.dimen.divider_16). A transparent
 * colour just leaves a gap of that height between the items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dividerSize;
    private final int padding;

    public DividerItemDecoration(int colorRes, Context context, int heightRes, int paddingRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
        dividerSize = context.getResources().getDimensionPixelSize(heightRes);
        // Resource id 0 means no inset, and it is never passed to getDimensionPixelSize, which
        // could not resolve it.
        padding = paddingRes == 0 ? 0 : context.getResources().getDimensionPixelSize(paddingRes);
    }

    public DividerItemDecoration(int colorRes, Context context, int heightRes) {
        this(colorRes, context, heightRes, 0);
    }

    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager that is not a LinearLayoutManager, or a subclass of it such as
        // GridLayoutManager, is treated as vertical.
        return !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    /** The last item of the adapter gets no divider. */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // NO_POSITION covers views being removed. With 5 items, positions 0 to 3 get a divider and
        // position 4 does not.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (isVertical(parent)) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour value of 0 draws nothing, but getItemOffsets still leaves the gap.
        if (paint.getColor() == 0) {
            return;
        }
        boolean vertical = isVertical(parent);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation keeps the divider moving with its item during animations.
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (vertical) {
                // The strip starts below the bottom margin, inside the space getItemOffsets
                // reserved.
                float top = child.getBottom() + params.bottomMargin + ty;
                // The inset is applied on the leading side only; the trailing end stays flush with
                // the child.
                c.drawRect(child.getLeft() + padding + tx, top, child.getRight() + tx, top + dividerSize, paint);
            } else {
                float left = child.getRight() + params.rightMargin + tx;
                c.drawRect(left, child.getTop() + padding + ty, left + dividerSize, child.getBottom() + ty, paint);
            }
        }
    }
}
