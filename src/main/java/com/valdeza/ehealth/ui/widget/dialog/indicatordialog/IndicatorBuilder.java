package com.valdeza.ehealth.ui.widget.dialog.indicatordialog;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

/**
 * Builds an IndicatorDialog: a small menu list in a rounded bubble with an arrow pointing at the
 * view it is shown at (IndicatorDialog.show(anchor)). Sizes are in px.
 * <p>
 * The builder is called under two naming schemes. The first names below hold the code; the
 * other names hand on to them: setWidth = width, setBackgroundColor = bgColor,
 * setCornerRadius = radius, setDimAmount = dimAmount, setLayoutManager, setAdapter,
 * build = create; enableDim = dimEnabled.
 */
public class IndicatorBuilder {
    final Activity activity;
    int width = -1;
    int height = -1;
    int bgColor = Color.WHITE;
    int radius = -1;
    int arrowColor;
    boolean arrowColorSet;
    int arrowPosition = -1;
    float arrowRatio = -1;
    int arrowDirection = Gravity.TOP;
    int gravity = Gravity.END;
    boolean dimEnabled = true;
    float dimAmount = 0.5f;
    boolean arrowEnabled = true;
    int shadowColor = 0;
    boolean cancelable = true;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    public IndicatorBuilder(Activity activity) {
        this.activity = activity;
    }

    // ---- the members that hold the settings ----

    /** Bubble width; 0 or less wraps the list. */
    public IndicatorBuilder width(int width) {
        this.width = width;
        return this;
    }

    /** Bubble height; 0 or less wraps the list. */
    public IndicatorBuilder height(int height) {
        this.height = height;
        return this;
    }

    public IndicatorBuilder bgColor(int color) {
        this.bgColor = color;
        return this;
    }

    /** Corner radius of the bubble. */
    public IndicatorBuilder radius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Arrow colour (default: the bubble colour). */
    public IndicatorBuilder arrowColor(int color) {
        this.arrowColor = color;
        this.arrowColorSet = true;
        return this;
    }

    /**
     * Arrow position from the bubble's left edge. A position the arrow cannot take is ignored
     * and the arrow points at the anchor's centre.
     */
    public IndicatorBuilder arrowPosition(int position) {
        this.arrowPosition = position;
        return this;
    }

    /** Arrow position as a fraction (0 to 1) of the bubble width. */
    public IndicatorBuilder arrowRatio(float ratio) {
        this.arrowRatio = ratio;
        return this;
    }

    /**
     * Gravity.TOP: the arrow points up, the bubble is below the anchor (default);
     * Gravity.BOTTOM: the arrow points down, the bubble is above the anchor.
     */
    public IndicatorBuilder arrowDirection(int direction) {
        this.arrowDirection = direction;
        return this;
    }

    /**
     * Horizontal alignment with the anchor (Gravity flags): LEFT / START lines up the left edges,
     * CENTER_HORIZONTAL centres the bubble on the anchor, anything else lines up the right edges.
     */
    public IndicatorBuilder gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public IndicatorBuilder dimEnabled(boolean enabled) {
        this.dimEnabled = enabled;
        return this;
    }

    public IndicatorBuilder dimAmount(float amount) {
        this.dimAmount = amount;
        return this;
    }

    public IndicatorBuilder enableArrow(boolean enabled) {
        this.arrowEnabled = enabled;
        return this;
    }

    public IndicatorBuilder shadowColor(int color) {
        this.shadowColor = color;
        return this;
    }

    /** Whether back and a touch outside close the dialog. */
    public IndicatorBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public IndicatorBuilder layoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndicatorBuilder adapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public IndicatorDialog create() {
        return new IndicatorDialog(this);
    }

    // ---- the same members under the other names ----

    public IndicatorBuilder setWidth(int width) {
        return width(width);
    }

    public IndicatorBuilder setBackgroundColor(int color) {
        return bgColor(color);
    }

    public IndicatorBuilder setCornerRadius(int radius) {
        return radius(radius);
    }

    public IndicatorBuilder setDimAmount(float amount) {
        return dimAmount(amount);
    }

    public IndicatorBuilder enableDim(boolean enabled) {
        return dimEnabled(enabled);
    }

    public IndicatorBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        return layoutManager(layoutManager);
    }

    public IndicatorBuilder setAdapter(RecyclerView.Adapter adapter) {
        return adapter(adapter);
    }

    public IndicatorDialog build() {
        return create();
    }
}
