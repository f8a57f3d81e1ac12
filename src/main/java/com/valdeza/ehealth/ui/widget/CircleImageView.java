/*
 * Supplies RoundedImageView with a circular outline, the largest circle centred in the given
 * bounds; the constructors only pass their arguments on.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An image clipped to a circle (an avatar). Border attributes as for RoundedImageView.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildOutline(Path path, RectF bounds) {
        // Half the shorter side keeps the circle inside non-square bounds: 200 by 120 gives radius
        // 60, leaving 40 uncovered at each horizontal side.
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
    }
}
