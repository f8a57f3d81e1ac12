/*
 * Paints a white arch behind the image: a quadratic curve from the bottom-left to the bottom-right
 * corner, bulging upward and closed along the bottom edge. The arch is filled on each draw before
 * the image is drawn over it.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HalfCircleImageView extends ImageView {
    Paint fillPaint;
    Paint strokePaint;
    int halfWidth = 0;

    public HalfCircleImageView(Context context) {
        super(context);
        initPaint();
    }

    public HalfCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HalfCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        halfWidth = getWidth() / 2;
        fillPaint = new Paint();
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFilterBitmap(true);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // reset clears every earlier setting, so only the white color set next applies to the
        // fill.
        fillPaint.reset();
        fillPaint.setColor(0xFFFFFFFF);
        Path path = new Path();
        path.moveTo(0,getHeight());
        // The control point sits above the view at a third of its height, which puts the curve's
        // peak at one third of the height. For a height of 90, control y is -30 and peak y is
        // 0.25*90 + 0.5*(-30) + 0.25*90 = 30.
        path.quadTo(getWidth()/2,-getHeight()/3,getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight());
        path.close();
        // The draw filter adds antialiasing and bitmap filtering to every paint drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(path, fillPaint);
        // The image is drawn last, so it covers the arch where they overlap.
        super.onDraw(canvas);
    }
}
