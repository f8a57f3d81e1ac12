/*
 * Draws a pie chart from a list of entries and reports which slice is tapped. Each slice's sweep
 * is its share of the summed values; the rounded value is drawn inside, and a leader line leads to
 * the name outside. setDataList computes the total and allocates sliceStarts, which onDraw fills
 * with each slice's start angle. Touch handling binary-searches those stored angles, so taps
 * before the first draw search zeros. onSizeChanged sets the radius and rectangles around (0,0),
 * and onDraw translates the canvas to the content centre so they line up.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valdeza.ehealth.model.entity.sign.PieDataEntity;
import com.valdeza.ehealth.util.NumberUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 饼图
 */

public class PieChart extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint slicePaint;
    private Paint linePaint;
    private Paint textPaint;

    private RectF outerRect;
    /**
     * 16 px larger on every side, so the selected slice is drawn popped out.
     */
    private RectF highlightRect;
    private float radius;

    private List<PieDataEntity> dataList;
    private float total;
    private float[] sliceStarts;
    /**
     * Stored one-based: -1 means none, slice i is highlighted when this equals i+1, and the
     * listener receives this minus one.
     */
    private int selectedIndex = -1;
    private OnItemPieClickListener listener;

    public void setOnItemPieClickListener(OnItemPieClickListener listener) {
        this.listener = listener;
    }

    public PieChart(Context context) {
        super(context);
        initPaints();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        outerRect = new RectF();
        highlightRect = new RectF();
        slicePaint = new Paint();
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(24);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        // Half the smaller side is computed in int before scaling. For example, a 400x300 content
        // area gives 150 * 0.7 = 105.
        radius = (float) (Math.min(viewWidth, viewHeight) / 2 * 0.7);
        outerRect.left = -radius;
        outerRect.top = -radius;
        outerRect.right = radius;
        outerRect.bottom = radius;

        highlightRect.left = -radius - 16;
        highlightRect.top = -radius - 16;
        highlightRect.right = radius + 16;
        highlightRect.bottom = radius + 16;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList == null)
            return;
        // From here on, (0,0) is the content centre, and every rectangle and trig point below is
        // relative to it.
        canvas.translate(getPaddingLeft() + viewWidth / 2, getPaddingTop() + viewHeight / 2);
        drawPieSlices(canvas);
    }

    /**
     * double toRadians(double x)     角度转换为弧度
     * double toDegrees(double x)      弧度转为角度
     */
    private void drawPieSlices(Canvas canvas) {
        float from = 0;
        for (int i = 0; i < dataList.size(); i++) {
            PieDataEntity entity = dataList.get(i);
            // Angles follow drawArc: clockwise from 3 o'clock. For example, values 1 and 3 (total
            // 4) give sweeps of 90 and 270.
            float sweep = entity.getValue() / total * 360f;
            // The slice's middle angle, which decides later which side the name goes on.
            float half = (from + from + sweep) / 2;
            slicePaint.setColor(entity.getColor());
            if (selectedIndex - 1 == i) {
                canvas.drawArc(highlightRect, from, sweep, true, slicePaint);
            } else {
                canvas.drawArc(outerRect, from, sweep, true, slicePaint);
            }

            /**--------画直线-------**/
            float dx = sweep / 2 + from;

            double ar = Math.toRadians(dx);
            Log.i("toRadians", dx + "****" + ar);

            // The rim point where the leader line starts; tx,ty below lies 30 px further out along
            // the same ray.
            float x = (float) (radius * Math.cos(Math.toRadians(dx)));
            float y = (float) (radius * Math.sin(Math.toRadians(dx)));

            float tx = (float) ((radius + 30) * Math.cos(Math.toRadians(dx)));
            float ty = (float) ((radius + 30) * Math.sin(Math.toRadians(dx)));

            // The value text is centred at two thirds of the radius along the slice's middle
            // angle.
            float mx = (float) ((radius / 1.5) * Math.cos(Math.toRadians(dx)));
            float my = (float) ((radius / 1.5) * Math.sin(Math.toRadians(dx)));

            // A lone slice is a full circle, so its value is centred in the pie instead.
            if (dataList.size() == 1) {
                my = 0;
                mx = 0;
            }

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(32);
            Rect bounds = new Rect();
            String mString = "" + Math.round(entity.getValue());
            paint.getTextBounds(mString, 0, mString.length(), bounds);
            // Centres the number horizontally. Adding half the bounds height to the baseline
            // roughly centres it vertically.
            canvas.drawText(mString, mx - bounds.width() / 2, bounds.height() / 2 + my, paint);

            // The start is recorded before advancing, so sliceStarts stays ascending, as the
            // binary search in onTouchEvent needs.
            sliceStarts[i] = from;
            from += sweep;
            canvas.drawLine(x, y, tx, ty, linePaint);

            NumberUtil.roundToDecimal(entity.getValue() / total * 100, 2);


            String name = entity.getName();
            // 90 to 270 is the left half, since y points down. There the stub runs left and the
            // name is right-aligned to its end; otherwise both go right.
            double powerangle = half % 360.0;

            if (powerangle >= 90 && powerangle <= 270) {
                canvas.drawLine(tx, ty, tx - 30, ty, linePaint);
                canvas.drawText(name, tx - textPaint.measureText(name) - 30, ty, textPaint);
            } else {
                canvas.drawLine(tx, ty, tx + 30, ty, linePaint);
                canvas.drawText(name, tx + 30, ty, textPaint);
            }
        }


    }

    /**
     * The list must be non-null, because the loop reads every entry to build total.
     */
    public void setDataList(List<PieDataEntity> dataList) {
        this.dataList = dataList;
        total = 0;
        for (PieDataEntity entity : dataList) {
            total += entity.getValue();
        }
        sliceStarts = new float[dataList.size()];
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The same centre offset that onDraw translates by, so the tap is measured in the
            // pie's own coordinates.
            float dx = event.getX() - getPaddingLeft() - viewWidth / 2;
            float dy = event.getY() - getPaddingTop() - viewHeight / 2;

            float angle = 0;
            // Turns the offset into a 0 to 360 angle clockwise from 3 o'clock, like drawArc. For
            // example, dx=-10, dy=-10 gives 180 + 45 = 225. The else branch covers dx>0, dy>=0 and
            // the zero cases.
            if (dx < 0 && dy < 0) {
                angle = (float) (180 + Math.toDegrees(Math.atan(dy / dx)));
            } else if (dy < 0 && dx > 0) {
                angle = (float) (360 + Math.toDegrees(Math.atan(dy / dx)));
            } else if (dy > 0 && dx < 0) {
                angle = (float) (180 + Math.toDegrees(Math.atan(dy / dx)));
            } else {
                angle = (float) Math.toDegrees(Math.atan(dy / dx));
            }
            if (angle < 0) {
                angle += 360;
            }

            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // Only taps inside the normal radius count, even for a slice drawn on the larger
            // highlight rectangle.
            if (distance < radius && sliceStarts != null) {
                // An exact hit on a start angle gives found+1. Otherwise the insertion point is
                // the index of the first larger start, which equals the containing slice's index
                // plus one. For example, with starts [0, 90] and angle 200, found = -3 and
                // selectedIndex = 2, which is slice 1.
                int found = Arrays.binarySearch(sliceStarts, angle);
                selectedIndex = found >= 0 ? found + 1 : -found - 1;
                invalidate();
                if (listener != null) {
                    listener.onClick(selectedIndex - 1);
                }
            }
        }
        // Only ACTION_DOWN is acted on, and every event is still passed to the base View.
        return super.onTouchEvent(event);
    }

    public interface OnItemPieClickListener {
        void onClick(int position);
    }
}
