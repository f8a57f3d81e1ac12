/*
 * Draws a rounded bubble in a view that sits in a host ViewGroup's overlay, laid out over the
 * target's rectangle, so nothing in the host's layout moves. bindTarget picks the host and
 * registers a layout listener that keeps the overlay view matched to the target's bounds, then
 * places it once. onDraw sizes the bubble from the text, padding and font metrics, then positions
 * it by gravity and offsets. A badge starts hidden; setBadgeText shows it, hide hides it, and an
 * empty text draws a plain dot.
 */
package com.valdeza.ehealth.ui.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * A badge drawn over a target view (in the overlay of the target, or of its parent when the target
 * is not a ViewGroup), so the target's layout is not changed. The setters return this badge so
 * they can be chained after bindTarget. Sizes given with dp = true are in dp (text size in sp),
 * otherwise in px.
 */
public class QBadgeView extends View implements BadgeView {
    private View target;
    private ViewGroup host;
    private String text;
    /**
     * Starts true, so nothing is drawn until setBadgeText is called.
     */
    private boolean hidden = true;
    /**
     * The default corner is top and end, which is the right side in left-to-right layouts.
     */
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;
    private boolean showShadow = true;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    /**
     * The host does not lay out overlay views, so without this listener the badge would keep its
     * first bounds after the target moves or is resized.
     */
    private final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeOverTarget();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Defaults are 11 sp text, 5 dp padding and 1 dp offsets, converted with this view's
        // display metrics.
        textPaint.setTextSize(toPx(11, true, true));
        padding = toPx(5, true, false);
        offsetX = toPx(1, true, false);
        offsetY = toPx(1, true, false);
    }

    private float toPx(float value, boolean dp, boolean isText) {
        // With dp false the value is already px and is returned as is; isText picks sp over dp, so
        // text sizes follow the user's font scale.
        if (!dp) {
            return value;
        }
        return TypedValue.applyDimension(isText ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }

    // ---- binding ----

    public QBadgeView bindTarget(View target) {
        // Detaches from the previous target and overlay first, so rebinding leaves no extra
        // listener and no stale badge over the old target.
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(layoutListener);
        }
        if (host != null) {
            host.getOverlay().remove(this);
        }
        this.target = target;
        // A ViewGroup target hosts the badge in its own overlay; any other view needs its parent,
        // since only a ViewGroup overlay accepts views. A target that has no parent yet gets no
        // host, and the badge is not drawn until bindTarget is called again.
        if (target instanceof ViewGroup) {
            host = (ViewGroup) target;
        } else if (target.getParent() instanceof ViewGroup) {
            host = (ViewGroup) target.getParent();
        } else {
            host = null;
        }
        if (host != null) {
            ViewGroupOverlay overlay = host.getOverlay();
            overlay.add(this);
        }
        target.addOnLayoutChangeListener(layoutListener);
        placeOverTarget();
        return this;
    }


    /** The badge covers the target's area in the host's coordinates. */
    private void placeOverTarget() {
        if (target == null || host == null) {
            return;
        }
        // In its own overlay the target starts at (0, 0). In the parent's overlay the target's
        // left and top are already in parent coordinates, so a 40×40 target at (100, 20) gives
        // bounds from 100,20 to 140,60.
        if (host == target) {
            layout(0, 0, target.getWidth(), target.getHeight());
        } else {
            layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        }
        invalidate();
    }

    // ---- content ----

    @Override
    public QBadgeView setBadgeText(String text) {
        // Null becomes "", which draws the dot instead of nothing.
        this.text = text == null ? "" : text;
        hidden = false;
        invalidate();
        return this;
    }


    public String getBadgeText() {
        // Null while hidden; the stored text is kept but not reported.
        return hidden ? null : text;
    }

    @Override
    public void hide(boolean animate) {
        // Only the hidden flag changes and the text is kept, but only setBadgeText clears the flag
        // again.
        hidden = true;
        invalidate();
    }

    // ---- style ----

    public QBadgeView setBadgeBackgroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
        return this;
    }


    public QBadgeView setBadgeTextSize(float size, boolean dp) {
        textPaint.setTextSize(toPx(size, dp, true));
        invalidate();
        return this;
    }

    public QBadgeView setBadgePadding(float size, boolean dp) {
        padding = toPx(size, dp, false);
        invalidate();
        return this;
    }


    /** The corner (or edge) of the target the badge sits at, as Gravity flags. */
    public QBadgeView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }


    /** Distance of the badge from the target's edges it sits at, horizontally and vertically. */
    public QBadgeView setGravityOffset(float x, float y, boolean dp) {
        offsetX = toPx(x, dp, false);
        offsetY = toPx(y, dp, false);
        invalidate();
        return this;
    }


    public QBadgeView setBadgeOffset(float x, float y, boolean dp) {
        return setGravityOffset(x, y, dp);
    }

    public QBadgeView setBadgeGravityOffset(float offset, boolean dp) {
        return setGravityOffset(offset, offset, dp);
    }


    public QBadgeView setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
        return this;
    }


    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden || text == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float height;
        float width;
        if (TextUtils.isEmpty(text)) {
            // The dot's diameter is 1.6 times the padding, so the 5 dp default gives an 8 dp dot.
            height = width = padding * 1.6f;
        } else {
            // Height is the line height plus the padding. Width is the text width plus padding on
            // each side, but never less than the height. One digit therefore draws as a circle and
            // longer text as a pill; a 20 px height with 8 px of text and 5 px padding gives
            // max(20, 18) = 20.
            height = textHeight + padding;
            width = Math.max(height, textPaint.measureText(text) + padding * 2);
        }
        float left;
        // Horizontal gravity is resolved against the layout direction so START and END become LEFT
        // and RIGHT; anything other than LEFT or CENTER_HORIZONTAL, including no horizontal
        // gravity, goes to the right edge.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            left = offsetX;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left = (getWidth() - width) / 2;
        } else {
            left = getWidth() - width - offsetX;
        }
        float top;
        // Vertical gravity other than BOTTOM or CENTER_VERTICAL, including none, puts the bubble
        // at the top.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            top = getHeight() - height - offsetY;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = (getHeight() - height) / 2;
        } else {
            top = offsetY;
        }
        bubble.set(left, top, left + width, top + height);
        if (showShadow) {
            // Shadow blur and drop scale with the bubble height, so a 24 px bubble gets a 3 px
            // blur shifted 2 px down; it is set on every draw because the height changes with the
            // text.
            bgPaint.setShadowLayer(height / 8, 0, height / 12, Color.argb(80, 0, 0, 0));
        } else {
            bgPaint.clearShadowLayer();
        }
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(bubble, height / 2, height / 2, bgPaint);
        if (!TextUtils.isEmpty(text)) {
            // The baseline is lowered by half the glyph box, so the text is centred in the bubble.
            canvas.drawText(text, bubble.centerX(), bubble.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }
}
