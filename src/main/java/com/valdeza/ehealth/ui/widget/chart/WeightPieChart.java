/*
 * Draws a ring of coloured arcs with a centred label and a status line underneath, for a view that
 * callers fill through setLabels. onSizeChanged turns the view size minus padding into
 * chartBounds, and onDraw draws four arc segments and both texts into that rectangle. The text
 * colour comes from colorRes, which setLabels picks by comparing the status with two string
 * resources; invalidate then makes onDraw run again with the new values. Every constructor builds
 * the paints once in initPaints, so onDraw reuses the paints and the two Rect fields.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdeza.ehealth.R;

public class WeightPieChart extends View {

    Rect labelBounds = new Rect();

    Rect valueBounds = new Rect();

    /**
     * Content size without padding, set in onSizeChanged; both stay 0 until onSizeChanged first
     * runs.
     */
    int viewWidth;

    int viewHeight;

    Paint arcPaint;

    Paint secondaryArcPaint;

    RectF chartBounds;

    Paint labelPaint;

    Paint valuePaint;

    int[] arcColors = new int[] {0xFF32E271, 0xFFAEEF0E, 0xFFFFF688, 0xFFFFA90B, 0xFFFF8C3A};

    int colorRes = R.color.green;

    String label = "";

    String status = "正常";

    public WeightPieChart(Context context) {
        super(context);
        initPaints();
    }

    public WeightPieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WeightPieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        // Matches the 10 px inset in updateBounds, which keeps the half of the stroke lying
        // outside the oval inside the view.
        arcPaint.setStrokeWidth(10);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setDither(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setPathEffect(new CornerPathEffect(10));

        secondaryArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryArcPaint.setStrokeWidth(10);
        secondaryArcPaint.setStyle(Paint.Style.STROKE);
        secondaryArcPaint.setDither(true);

        chartBounds = new RectF();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_18));

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Android angles run clockwise from 3 o'clock, so this arc covers 130° to 270° and the
        // next one covers 310° through 360° to 50°; the gap from 50° to 130° stays open at the
        // bottom, where the status text is drawn.
        arcPaint.setColor(arcColors[0]);
        canvas.drawArc(chartBounds, 130, 140, false, arcPaint);

        arcPaint.setColor(arcColors[3]);
        canvas.drawArc(chartBounds, 310, 100, false, arcPaint);

        // The two short segments fill 260°–290° and 290°–320°, overlapping the long arcs by 10°
        // each; drawn last, they paint over the round caps there, so rounded ends show only at
        // 130° and 50°.
        secondaryArcPaint.setColor(arcColors[1]);
        canvas.drawArc(chartBounds, 260, 30, false, secondaryArcPaint);

        secondaryArcPaint.setColor(arcColors[2]);
        canvas.drawArc(chartBounds, 290, 30, false, secondaryArcPaint);

        labelPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        valuePaint.setColor(ContextCompat.getColor(getContext(), colorRes));

        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
        valuePaint.getTextBounds(status, 0, status.length(), valueBounds);

        // Subtracting half the width centres the label horizontally, and adding half the height
        // moves the baseline down so the text sits about the vertical centre; the halves are
        // integer, e.g. width 45 gives 22.
        canvas.drawText(label, chartBounds.centerX() - labelBounds.width() / 2,
                chartBounds.centerY() + labelBounds.height() / 2, labelPaint);

        canvas.drawText(status, chartBounds.centerX() - valueBounds.width() / 2,
                chartBounds.bottom - 10, valuePaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        updateBounds();
    }

    /**
     * Example: a 200×150 view with no padding gives (10, 10, 190, 150); the bottom edge is not
     * inset.
     */
    private void updateBounds() {
        chartBounds.left = 10;
        chartBounds.top = 10;
        chartBounds.right = viewWidth - 10;
        chartBounds.bottom = viewHeight;
    }

    /**
     * status must be non-null, since equals is called on it. The label colour is yellow when
     * status matches one of the two resource strings, and green otherwise.
     */
    public void setLabels(String label, String status) {
        this.label = label;
        this.status = status;

        if (status.equals(getResources().getString(R.string.low_litter))) {
            colorRes = R.color.yellow_3;
        } else if (status.equals(getResources().getString(R.string.high_litter))) {
            colorRes = R.color.yellow_2;
        } else {
            colorRes = R.color.green;
        }
        invalidate();
    }
}
