/*
 * Draws a horizontally scrollable line chart of blood pressure records, each plotted on one of six
 * category rows rather than at its raw value. setList stores the records and resets scrolling,
 * onSizeChanged derives the plot area, and onDraw paints white panels and row labels, then the
 * scrolled x labels and line. Dragging moves scrollOffset directly, and on release a FlingTask
 * thread keeps decaying it. The UI thread and that thread share scrollOffset under the view's
 * monitor, and clampScroll brings it into range before each draw.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 血压曲线图
 */
public class BloodPressureLineChart extends View {

    public static final String[] levelLabels = new String[]{"偏低", "正常", "偏高", "轻度","中度","重度"};
    Paint textPaint;
    Paint bgPaint;
    Paint linePaint;
    Paint pointPaint;
    List<BloodPressure> records;
    private int leftMargin;

    private int bottomY;
    private int bottomMargin;
    private int chartWidth;
    private int chartHeight;
    private Rect leftRect;

    private Rect bottomRect;
    private int itemSpacing;
    Path path;
    /**
     * Static, so all instances share it; drawYLabels rewrites it at the start of each onDraw and
     * drawCurve reads it as the y of each level, so the two must run in that order within one
     * draw.
     */
    public static float[] labelPositions = new float[6];
    private float downX;
    private float scrollOffset;
    private FlingTask flingTask;
    private int totalWidth;
    private int maxScroll;
    private float velocity = 0;
    private float yBottom;
    private float yStep;
    
    public BloodPressureLineChart(Context context) {
        super(context);
        init();
    }

    public BloodPressureLineChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BloodPressureLineChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        leftMargin = DensityUtil.dip2px(getContext(), 40);
        bottomMargin = DensityUtil.dip2px(getContext(), 70);
        itemSpacing = DensityUtil.dip2px(getContext(), 30);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.shallow_black));

        bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        path = new Path();
        
    }

    /**
     * Content width is leftMargin plus one itemSpacing per record, with null counting as none;
     * scroll state resets so a new list starts at its first record.
     */
    public void setList(List<BloodPressure> records){
        this.records = records;
        int count = records == null ? 0 : records.size();
        totalWidth = leftMargin + count * itemSpacing;
        downX = 0;
        scrollOffset = 0;
        velocity = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        chartWidth = w - getPaddingLeft() - getPaddingRight();
        chartHeight = h - getPaddingTop() - getPaddingBottom();
        maxScroll = chartWidth - leftMargin;
        updateBounds();
        leftRect = new Rect(0, 0, leftMargin, chartHeight);
        bottomRect = new Rect(0, bottomY, chartWidth, chartHeight);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.common_bg));
        canvas.drawRect(leftRect, bgPaint);
        canvas.drawRect(bottomRect, bgPaint);
        drawYLabels(canvas);
        
        if(records == null)
            return;
        
        path.reset();
        path.incReserve(records.size());
        clampScroll();
        drawXLabels(canvas);
        drawCurve(canvas);

        // Repainting the left column and its labels last hides x labels and line segments scrolled
        // left of leftMargin; the bottom panel is not repainted, so x labels stay over it.
        canvas.drawRect(leftRect, bgPaint);
        drawYLabels(canvas);
    }

    /**
     * The baseline sits bottomMargin above the content bottom, and yStep takes the whole height
     * above it, which drawYLabels splits into six rows.
     */
    private void updateBounds() {
        yBottom = chartHeight - bottomMargin;
        yStep = yBottom;
        bottomY = chartHeight - bottomMargin;
    }

    /**
     * Row i (1 to 6) lies at yBottom - i * yStep / 6, so the lowest row is one step above the
     * baseline and the sixth is at y = 0. Example: yBottom 390 gives rows at 325, 260, 195, 130,
     * 65 and 0.
     */
    private void drawYLabels(Canvas canvas) {
        float yStep = this.yStep / 6;
        for (int i = 1; i <= 6; i++) {
            String label = levelLabels[i - 1];

            Rect rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int i1 = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            
            float y = 0;
            if(i != 6){
                y = yBottom - i * yStep + i1 + rect.height() / 2;
            } else {
                y = yBottom - i * yStep + i1 + rect.height();
            }
            canvas.drawText(label, leftMargin - rect.width() - 5, y, textPaint);
            labelPositions[i -1] = yBottom - i * yStep;
        }
    }

    /**
     * Each short time is drawn rotated 80 degrees counterclockwise about its start; y is pushed
     * down by the label's own width so the upward-running text ends just under the baseline, and
     * the reverse rotation restores the canvas.
     */
    private void drawXLabels(Canvas canvas) {
        for(int i = 0; i < records.size(); i++){
            float offsetX = itemSpacing * i - scrollOffset;
            String label = records.get(i).getShortTime();
            
            float x = leftMargin + offsetX - textPaint.measureText("0") + itemSpacing;
            float y = yBottom + textPaint.measureText(label) + 5;
            canvas.rotate(-80, x, y);
            canvas.drawText(label, x, y, textPaint);
            canvas.rotate(80, x, y);
        }
    }

    /**
     * Points join in list order, with x one itemSpacing per record starting one spacing past
     * leftMargin and y the row of the level that preHigh maps to; that level must index 0 to 5 in
     * labelPositions.
     */
    private void drawCurve(Canvas canvas) {
        boolean onlyOne = records.size() == 1;
        for(int i = 0; i < records.size(); i++){
            float offsetX = itemSpacing * i - scrollOffset;

            BloodPressure record = records.get(i);

            int level = HealthUtil.getBloodPressureLevel(record.preHigh, 0);
            
            if(i == 0){
                path.moveTo(leftMargin + offsetX + itemSpacing, labelPositions[level]);
                // A single record gives a path with no segment, so a dot of radius 6 marks it
                // instead.
                if(onlyOne) canvas.drawCircle(leftMargin + offsetX + itemSpacing, labelPositions[level], 6, pointPaint);
            } else {
                path.lineTo(leftMargin + offsetX + itemSpacing, labelPositions[level]);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * velocity holds the last move's pixel delta, positive when the finger goes left, which raises
     * scrollOffset and moves content left; moves stay unclamped until onDraw. Returning true keeps
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                velocity = 0;
                synchronized (this) {
                    if (flingTask != null) flingTask.running = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                velocity = (downX - moveX);
                synchronized (this) {
                    scrollOffset += velocity;
                }
                downX = moveX;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The old task is stopped and replaced under the lock, so only one thread moves
                // the offset.
                FlingTask task = new FlingTask(velocity);
                synchronized (this) {
                    if (flingTask != null) flingTask.running = false;
                    flingTask = task;
                }
                new Thread(task).start();
                break;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Caps scrollOffset at totalWidth - maxScroll, then floors it at 0; the floor comes last, so
     * content narrower than the view cannot scroll. Example: totalWidth 1020 and maxScroll 600
     * allow 0 to 420.
     */
    private synchronized void clampScroll() {
        LogUtil.e(scrollOffset + "--" + totalWidth + "---" + maxScroll);
        if(scrollOffset > totalWidth - maxScroll)
            scrollOffset = totalWidth - maxScroll;
        
        if(scrollOffset < 0)
            scrollOffset = 0;
    }

    /**
     * On its own thread, each frame of about 20 ms scales velocity by 0.9, truncates it to an
     * integer, adds it to scrollOffset under the chart's lock, clamps, and requests a redraw via
     * postInvalidate.
     */
    private class FlingTask implements Runnable {
        float velocity;
        volatile boolean running = true;

        private FlingTask(float initVelocity) {
            this.velocity = initVelocity;
            running = true;
        }

        @Override
        public void run() {
            while (running) {
                long start = System.currentTimeMillis();

                // It ends after the first step below 5 in magnitude; an initial 40 moves by 36,
                // 32, 28, 25, 22, 19, 17, 15, 13, 11, 9, 8, 7, 6, 5, 4.
                velocity = (int) (0.9f * velocity);
                synchronized (BloodPressureLineChart.this) {
                    if (!running) break;
                    scrollOffset += velocity;
                    clampScroll();
                }
                postInvalidate();

                if (Math.abs(velocity) < 5) {
                    running = false;
                }
                long end = System.currentTimeMillis();
                if (end - start < 20) {
                    try {
                        Thread.sleep(20 - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
