/*
 * Draws a filled pie of three counts (normal, high and low), each wedge sized by its share of
 * their sum. setValues and the two color setters store their input and invalidate, so onDraw
 * repaints with it. onSizeChanged sizes the oval that every wedge is drawn into.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdeza.ehealth.R;

public class BloodPieChart extends View {

    private Paint paint;
    private int chartWidth;

    private int chartHeight;
    private RectF arcBounds;

    public BloodPieChart(Context context) {
        super(context);
        initPaint();
    }

    public BloodPieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BloodPieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * A count of zero or less gets no wedge, but it still adds to the total in drawPie.
     */
    int normalValue = 0;

    int highValue = 0;
    
    int lowValue = 0;

    // 高血压颜色
    public int highColor = Color.parseColor("#ff8c3a");
    // 低血压颜色
    public int lowColor = Color.parseColor("#fff688");

    public void setHighColor(int highColor) {
        this.highColor = highColor;
        invalidate();
    }

    public void setLowColor(int lowColor) {
        this.lowColor = lowColor;
        invalidate();
    }

    /**
     * Called from each constructor; arcBounds starts empty, so wedges have no area until
     * onSizeChanged fills it in.
     */
    public void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        arcBounds = new RectF();
    }

    public void setValues(int normalValue, int highValue, int lowValue){
        this.normalValue = normalValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    /**
     * Wedges are laid end to end in the order normal, high, low, starting at angle 0 (3 o'clock)
     * and sweeping clockwise, each sweeping count / total * 360 degrees. Example: 6, 3, 1 give
     * total 10 and sweeps of 216, 108 and 36 degrees, starting at 0, 216 and 324. When all three
     * are zero every branch is skipped, so no division by the zero total happens.
     */
    private void drawPie(Canvas canvas) {
        int total = normalValue + highValue + lowValue;
        float angle;

        float curStartAngle = 0.0F;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.green_1));
        if(normalValue > 0) {
            angle = (float) normalValue / total * 360;
            // useCenter true closes each arc through the center into a filled wedge.
            canvas.drawArc(arcBounds, curStartAngle, angle, true, paint);
            curStartAngle += angle;
        }

        if(highValue > 0) {
            angle = (float) highValue / total * 360;
            paint.setColor(highColor);
            canvas.drawArc(arcBounds, curStartAngle, angle, true, paint);
            curStartAngle += angle;
        }

        if(lowValue > 0) {
            angle = (float) lowValue / total * 360;
            paint.setColor(lowColor);
            canvas.drawArc(arcBounds, curStartAngle, angle, true, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval spans the content size (view size minus padding) but is anchored at the view's
        // origin 0,0, so a non-square content area yields an ellipse.
        chartWidth = w - getPaddingLeft() - getPaddingRight();
        chartHeight = h - getPaddingTop() - getPaddingBottom();

        arcBounds.left = 0;
        arcBounds.top = 0;
        arcBounds.right = chartWidth;
        arcBounds.bottom = chartHeight;
    }
}
