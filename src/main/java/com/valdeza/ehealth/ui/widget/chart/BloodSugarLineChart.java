/*
 * Draws a horizontally scrollable line chart of blood sugar records on a numeric axis from 0 to
 * 25, with dashed reference lines at a low and a high threshold. setList stores the records and
 * resets scrolling, and onSizeChanged derives the plot area. onDraw paints axes, labels and
 * thresholds, then the scrolled x labels and line, and finally repaints the left column over them.
 * Dragging moves scrollOffset directly and release hands the last delta to a FlingTask thread;
 * both share scrollOffset under the view's monitor, and clampScroll brings it into range before
 * each draw.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 血糖曲线图
 */
public class BloodSugarLineChart extends View {
    
    public static final String[] yLabels = new String[]{"0","5","10","15","20","25"};
    Paint bgPaint;
    Paint textPaint;
    Paint axisPaint;
    Paint dashPaint;
    Paint linePaint;
    Paint pointPaint;
    Rect textBounds;
    List<BloodSugar> records;
    /**
     * Threshold values, drawn as dashed lines with their numbers printed at the right; only
     * highThreshold can come from an XML attribute.
     */
    float lowThreshold = 4.4f;
    float highThreshold = 7.0f;
    TextPaint labelPaint;
    int tickLength;
    private int leftMargin;
    private int bottomMargin;
    private int chartHeight;
    private Rect leftRect;
    /**
     * Left inset of the dashed threshold lines; the loops' local offsetX variables shadow this
     * field.
     */
    private int offsetX;
    private int rightMargin;
    private Rect bottomRect;
    private int itemSpacing;
    private int chartWidth;
    Path path = new Path();
    private float downX;
    private float velocity = 0;
    private float scrollOffset;
    private FlingTask flingTask;
    private int totalWidth;
    private int maxScroll;
    private int bottomY;
    private float yBottom;
    private float yStep;

    public BloodSugarLineChart(Context context) {
        super(context);
        init();
    }

    public BloodSugarLineChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the styleable, taking the float at index 0 as highThreshold
        // and keeping 7.0 when it is absent; the three-argument constructor does not read it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BloodSugarLineChart);
        highThreshold = a.getFloat(0, highThreshold);
        a.recycle();
        init();
    }

    public BloodSugarLineChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        leftMargin = DensityUtil.dip2px(getContext(), 40);
        bottomMargin = DensityUtil.dip2px(getContext(), 40);
        tickLength = DensityUtil.dip2px(getContext(), 4);
        offsetX = DensityUtil.dip2px(getContext(), 16);
        rightMargin = DensityUtil.dip2px(getContext(), 28);
        itemSpacing = DensityUtil.dip2px(getContext(), 40);

        bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.shallow_gray));

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 0.5f));
        axisPaint.setColor(ContextCompat.getColor(getContext(), R.color.shallow_gray));

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        textBounds = new Rect();
    }

    public void setList(List<BloodSugar> records){
        this.records = records;
        int count = records == null ? 0 : records.size();
        // Content width is leftMargin plus one itemSpacing per record, with null counting as none;
        // scroll state resets so a new list shows from its first record.
        totalWidth = leftMargin + count * itemSpacing;
        downX = 0;
        scrollOffset = 0;
        velocity = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chartWidth = w - getPaddingLeft() - getPaddingRight();
        chartHeight = h - getPaddingTop() - getPaddingBottom();
        // Visible plot width to the right of the label column; clampScroll compares it with
        // totalWidth.
        maxScroll = chartWidth - leftMargin;
        updateBounds();
        leftRect = new Rect(0, 0, leftMargin, chartHeight);
        bottomRect = new Rect(0, bottomY, chartWidth, chartHeight);
    }

    /**
     * The baseline sits bottomMargin above the content bottom, and yStep takes the whole height
     * above it, so the axis maps 0 to 25 onto yBottom down to 0.
     */
    private void updateBounds() {
        yBottom = chartHeight - bottomMargin;
        yStep = yBottom;
        bottomY = chartHeight - bottomMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.common_bg));
        canvas.drawRect(leftRect, bgPaint);
        canvas.drawRect(bottomRect, bgPaint);
        drawYLabels(canvas);

        canvas.drawLine(leftMargin, yBottom, chartWidth, yBottom, axisPaint);

        canvas.drawLine(leftMargin, 0, leftMargin, yBottom, axisPaint);

        // Pixels per unit on the 0 to 25 axis. Example: yBottom 400 gives 16, which puts 4.4 at y
        // 329.6 and 7.0 at y 288.
        float minLevel = yStep / 25;
        String lowLabel = String.valueOf(lowThreshold);
        // textPaint is recolored for each threshold label; drawYLabels sets it back at its start.
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        textPaint.getTextBounds(lowLabel, 0, lowLabel.length(), textBounds);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int i = (textBounds.bottom + textBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // Right-aligned at chartWidth - rightMargin, with the baseline lifted 10 px plus the
        // centering correction above its line.
        canvas.drawText(lowLabel, chartWidth - rightMargin - textBounds.width(), yBottom - lowThreshold * minLevel - i - 10, textPaint);

        String highLabel = String.valueOf(highThreshold);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        textPaint.getTextBounds(highLabel, 0, highLabel.length(), textBounds);
        Paint.FontMetricsInt fontMetricsInt2 = textPaint.getFontMetricsInt();
        int i2 = (textBounds.bottom + textBounds.top - fontMetricsInt2.bottom - fontMetricsInt2.top) / 2;
        canvas.drawText(highLabel, chartWidth - rightMargin - textBounds.width(), yBottom - highThreshold * minLevel - i2 - 10, textPaint);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // dashPaint ends the previous frame red, so green must be set again before the low line.
        dashPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        canvas.drawLine(leftMargin + offsetX, yBottom - lowThreshold * minLevel, chartWidth - rightMargin, yBottom - lowThreshold * minLevel, dashPaint);

        dashPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        canvas.drawLine(leftMargin + offsetX, yBottom - highThreshold * minLevel, chartWidth - rightMargin, yBottom - highThreshold * minLevel, dashPaint);

        if(records == null)
            return;

        path.reset();
        path.incReserve(records.size());
        clampScroll();
        drawXLabels(canvas);
        drawCurve(canvas);

        // Repainting the white column and axis labels last hides x labels and line segments
        // scrolled left of leftMargin.
        canvas.drawRect(leftRect, bgPaint);
        drawYLabels(canvas);
    }

    /**
     * Six labels sit at yBottom - i * yStep / 5 for i = 0 to 5, each with a tick of tickLength
     * right of the axis. The i = 0 label is lifted to sit on the baseline, the i = 5 label at y =
     * 0 drops a full text height to stay inside the view, and the rest are centered on their
     * level.
     */
    private void drawYLabels(Canvas canvas) {

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.shallow_black));

        float yStep = this.yStep / 5;

        for (int i = 0; i <= 5; i++) {
            String label = yLabels[i];
            float y = 0;

            Rect rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Vertical correction from glyph bounds and font metrics, used to center text on a
            // level.
            int i1 = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

            if (i == 0) {
                y = yBottom - i1;
            } else if (i == 5) {
                y = yBottom - i * yStep + i1 + rect.height();
            } else {
                y = yBottom - i * yStep + i1 + rect.height() / 2;
            }

            canvas.drawText(label, leftMargin - rect.width() - 10, y, textPaint);
            canvas.drawLine(leftMargin, yBottom - i * yStep, leftMargin + tickLength, yBottom - i * yStep, axisPaint);
        }
    }

    /**
     * Each record's full test time, with spaces removed, is wrapped by a StaticLayout into
     * centered lines as wide as its short time and hung below the baseline. The block's left edge
     * is one short-label width left of the point column, so the block ends at the point, where a
     * tick is drawn.
     */
    private void drawXLabels(Canvas canvas) {
        for(int i = 0; i < records.size(); i++){
            float offsetX = itemSpacing * i - scrollOffset;
            
            BloodSugar record = records.get(i);

            String label = record.getTimeTest();
            label = label.replace(" ", "");
            String labelS = record.getShortTime();
            float x = leftMargin + offsetX - textPaint.measureText(labelS) + itemSpacing;
            float y = yBottom;
            StaticLayout layout = new StaticLayout(label,labelPaint, Math.round(labelPaint.measureText(labelS)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            // StaticLayout draws from the origin, so the canvas is translated to the label
            // position and then restored so later drawing is not shifted.
            canvas.save();
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();

            canvas.drawLine(leftMargin + offsetX + itemSpacing, yBottom - tickLength, leftMargin + offsetX + itemSpacing, yBottom, axisPaint);
        }
    }

    /**
     * Points join in list order, with x one itemSpacing per record starting one spacing past
     * leftMargin and y = yBottom - bsValue * yStep / 25. Values above 25 land above y = 0 and fall
     * outside the view.
     */
    private void drawCurve(Canvas canvas) {
        boolean onlyOne = records.size() == 1;
        for(int i = 0; i < records.size(); i++){
            float offsetX = itemSpacing * i - scrollOffset;
            
            BloodSugar record = records.get(i);
            float bsValue = record.bsValue;
            
            float minLevel = yStep / 25;

            if(i == 0){
                path.moveTo(leftMargin + offsetX + itemSpacing, yBottom - minLevel * bsValue);
                // 只有一个数据时画圆点
                if(onlyOne) canvas.drawCircle(leftMargin + offsetX + itemSpacing, yBottom - minLevel * bsValue, 6, pointPaint);
            } else {
                path.lineTo(leftMargin + offsetX + itemSpacing, yBottom - minLevel * bsValue);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * velocity holds the last move's pixel delta, positive when the finger goes left, which raises
     * scrollOffset and moves content left; moves stay unclamped until onDraw. Down stops any
     * fling, up starts a new one, and returning true keeps the gesture coming to this view.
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
                FlingTask task = new FlingTask(velocity);
                // The old task is stopped and replaced under the lock, so only one thread moves
                // the offset.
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
     * integer, adds it to scrollOffset under the chart's lock, clamps, and requests a redraw with
     * postInvalidate. It ends after the first step below 5 in magnitude; an initial 40 moves by
     * 36, 32, 28, 25, 22, 19, 17, 15, 13, 11, 9, 8, 7, 6, 5, 4.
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

                velocity = (int) (0.9f * velocity);
                synchronized (BloodSugarLineChart.this) {
                    // Rechecked under the lock, since a touch may stop this task after the loop
                    // test.
                    if (!running) break;
                    scrollOffset += velocity;
                    clampScroll();
                }
                postInvalidate();

                if (Math.abs(velocity) < 5) {
                    running = false;
                }
                long end = System.currentTimeMillis();
                // Sleeps only for the remainder of the 20 ms frame.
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
