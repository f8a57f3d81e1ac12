/*
 * Clips the image to an outline and strokes a border on top of it. onDraw rebuilds the outline
 * inside the padding on every draw, so size and radius changes need no other bookkeeping.
 * Subclasses can override buildOutline to change the shape for both the clip and the border.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valdeza.ehealth.R;

/**
 * An image clipped to a rounded rectangle, with an optional border. Layout attributes
 * (attrs_widgets.xml): roundedCornerRadius (default 4dp), roundedBorderWidth, roundedBorderColor.
 * Works with any drawable the image loader sets.
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * The radius is in px and defaults to 4dp, e.g. 12px at density 3.
     */
    protected float cornerRadius;
    protected float borderWidth;
    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = 4 * getResources().getDisplayMetrics().density;
        // Color 0 means no border: onDraw strokes only when the width is positive and the colour
        // is not 0.
        int borderColor = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_roundedCornerRadius, cornerRadius);
            borderWidth = a.getDimension(R.styleable.RoundedImageView_roundedBorderWidth, 0);
            borderColor = a.getColor(R.styleable.RoundedImageView_roundedBorderColor, 0);
            // The typed array is recycled once the three attributes are read.
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    /** The outline the image is clipped to, inside the padding. */
    protected void buildOutline(Path path, RectF bounds) {
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // With zero size, or padding that fills the view, nothing is drawn, including the image.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        clipPath.reset();
        buildOutline(clipPath, rect);
        // Saving and restoring keeps the clip from cutting the border and any later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0 && borderPaint.getColor() != 0) {
            // A stroke is centred on its path, so insetting by half the width keeps the border
            // inside the image area. A 4px border is inset by 2px.
            float inset = borderWidth / 2;
            rect.inset(inset, inset);
            clipPath.reset();
            buildOutline(clipPath, rect);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
