/*
 * Draws a horizontally scrollable weight line chart. Fixed y labels from 20 to 200 run down a
 * white left strip, each map entry gets one x slot in the map's iteration order, and a path joins
 * the values. setList resets scrolling and sizes the content. onSizeChanged derives the baseline
 * and the white strips. Drags change scrollX directly, and lifting the finger starts a background
 * thread that keeps scrolling with decaying speed. scrollX is shared between the UI thread and
 * that thread under the view's monitor, and it is clamped in onDraw and on each fling step.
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
import com.valdeza.ehealth.util.DensityUtil;

import java.util.Map;
import java.util.Set;

import org.xutils.common.util.LogUtil;

/**
 * 体重走势图
 */

public class WeightLineChart extends View {
    Paint labelPaint;
    Paint backgroundPaint;
    Paint linePaint;
    Paint pointPaint;

    Path path;

    /**
     * Label i+1 sits (i+1)/10 of scaleHeight above the baseline. Data uses the same scale
     * (value/20 tenths), so a value of 20 lines up with "20".
     */
    public static final String[] yLabels = new String[]{
            "20", "40", "60", "80", "100", "120", "140", "160", "180", "200"
    };

    Map<String, Float> data;

    int padding;//上部的留空

    private int viewWidth, viewHeight;
    private int leftPadding;//左边留空，绘制Y值的地方
    private int bottomY;//底部左上角的点的y
    private int bottomPadding;//底部留空，绘制X值

    private float baseY;//基础的Y值，所有数据应该从这里开始
    private float scaleHeight;//有效高度
    private Rect leftRect;
    private Rect bottomRect;

    private int xSpacing;//X轴方向下的间隔
    private float lastTouchX;
    private float scrollX;
    private FlingRunnable flingTask;
    private int contentWidth;
    private int maxScroll;

    private float velocity = 0;

    public WeightLineChart(Context context) {
        super(context);
        initPaints();
    }

    public WeightLineChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WeightLineChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        padding = DensityUtil.dpToPx(getContext(), 6);
        leftPadding = DensityUtil.dpToPx(getContext(), 40);
        bottomPadding = DensityUtil.dpToPx(getContext(), 40);
        xSpacing = DensityUtil.dpToPx(getContext(), 30);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.shallow_black));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.purple));
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(ContextCompat.getColor(getContext(), R.color.purple));

        path = new Path();
    }

    public void setList(Map<String, Float> data) {
        this.data = data;
        int count = data == null ? 0 : data.size();
        // For example, 10 entries with a 120 px leftPadding and 90 px spacing give 1020.
        contentWidth = leftPadding + count * xSpacing; //contentWidth是所有内容的宽
        lastTouchX = 0;
        scrollX = 0;
        velocity = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        // The visible plot width. clampScroll keeps scrollX at or below contentWidth minus this,
        // and content narrower than this ends up clamped to 0.
        maxScroll = viewWidth - leftPadding;
        // Must run before bottomRect is built, because that rectangle reads bottomY.
        computeLayout();
        leftRect = new Rect(0, 0, leftPadding, viewHeight);
        bottomRect = new Rect(0, bottomY, viewWidth, viewHeight);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.common_bg));
        canvas.drawRect(leftRect, backgroundPaint);
        canvas.drawRect(bottomRect, backgroundPaint);
        drawYAxis(canvas);
        if (data == null)
            return;
        path.reset();
        path.incReserve(data.size());
        clampScroll();
        drawXLabels(canvas);
        drawDataLine(canvas);
        // The left strip and y labels are painted again over the scrolled labels and line, hiding
        // anything that scrolled under the axis.
        canvas.drawRect(leftRect, backgroundPaint);
        drawYAxis(canvas);
    }


    private void computeLayout() {
        // baseY and bottomY are both the top of the bottom strip. scaleHeight equals baseY, so the
        // "200" tick sits at the top, shifted down by padding.
        baseY = viewHeight - bottomPadding;
        scaleHeight = baseY;
        bottomY = viewHeight - bottomPadding;
    }

    private void drawYAxis(Canvas canvas) {
        float avg = scaleHeight / 10f;
        for (int i = 1; i <= yLabels.length; i++) {
            String label = yLabels[i - 1];
            Rect rect = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), rect);
            // Adding half the text height centres each label on its tick; padding moves the whole
            // scale down, the same as for the data.
            float _y = baseY - i * avg + rect.height() / 2 + padding;
            canvas.drawText(label, leftPadding - rect.width() - 5, _y, labelPaint);
        }
    }

    private void drawXLabels(Canvas canvas) {
        int index = 0;
        for (String key : data.keySet()) {
            float _x = xSpacing * index - scrollX;
            // Keys must have at least five characters, and the first five are dropped.
            String label = key.substring(5, key.length());
            // The first entry sits one xSpacing right of the left strip, and each later one a
            // further xSpacing, minus scrollX.
            float x = _x + leftPadding - labelPaint.measureText("0") / 2 + xSpacing;
            // The label's own width is added below the baseline, so after the -80 degree rotation
            // the text hangs under the axis. The second rotate restores the canvas.
            float y = baseY + labelPaint.measureText(label) + 5;

            canvas.rotate(-80, x, y);
            canvas.drawText(label, x, y, labelPaint);
            canvas.rotate(80, x, y);
            index++;
        }
    }

    private void drawDataLine(Canvas canvas) {
        Set<String> set = data.keySet();
        int index = 0;
        // A path with a single point draws nothing visible, so one entry is drawn as a dot.
        boolean theSame = set.size() == 1;//只有一个数据点的时候画点
        for (String key : set) {
            float _x = xSpacing * index - scrollX;
            float val = data.get(key);
            // For example, with scaleHeight 1000 a value of 60 is 60/20 * 100 = 300 px above
            // baseY.
            float _y = val / 20f * (scaleHeight / 10f);
            if (index == 0) {
                path.moveTo(_x + leftPadding + xSpacing, baseY - _y + padding);
                if (theSame)
                    canvas.drawCircle(_x + leftPadding + xSpacing, baseY - _y + padding, 6, pointPaint);
            } else
                path.lineTo(_x + leftPadding + xSpacing, baseY - _y + padding);
            index++;
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling, so the finger takes over immediately.
                lastTouchX = event.getRawX();
                velocity = 0;
                synchronized (this) {
                    if (flingTask != null) flingTask.running = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getRawX();
                // The last move's delta becomes the fling speed. Dragging left makes it positive,
                // which scrolls toward later entries.
                velocity = lastTouchX - currentX;
                synchronized (this) {
                    scrollX += velocity;
                }
                lastTouchX = currentX;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Each lift starts a new thread and stops the previous task, so at most one fling
                // keeps stepping.
                FlingRunnable task = new FlingRunnable(velocity);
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
     * Synchronized on the view, the same lock as the touch blocks and the fling loop, so the read
     * and write of scrollX are not interleaved.
     */
    private synchronized void clampScroll() {
        LogUtil.e(scrollX + "---" + scaleHeight + "---" + maxScroll);
        if (scrollX > contentWidth - maxScroll)
            scrollX = contentWidth - maxScroll;
        if (scrollX < 0)
            scrollX = 0;
    }

    private class FlingRunnable implements Runnable {
        float velocity;
        /**
         * volatile, so the UI thread clearing this flag is seen by the fling thread.
         */
        volatile boolean running = true;

        private FlingRunnable(float velocity) {
            this.velocity = velocity;
            running = true;
        }

        @Override
        public void run() {
            while (running) {
                long start = System.currentTimeMillis();
                // The speed decays by 10% per step and is truncated. For example, 40 becomes 36,
                // 32, 28 and so on until it drops below 5.
                velocity *= 0.9f;
                velocity = (int) velocity;
                synchronized (WeightLineChart.this) {
                    // Checked again inside the lock, so a touch that stopped the fling after the
                    // loop test cannot apply one more step.
                    if (!running) break;
                    scrollX += velocity;
                    clampScroll();
                }
                // Invalidation is posted because this runs off the UI thread.
                postInvalidate();
                if (Math.abs(velocity) < 5)
                    running = false;
                long duration = System.currentTimeMillis() - start;
                // Each step is paced to about 20 ms.
                if (duration < 20) {
                    try {
                        Thread.sleep(20 - duration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
