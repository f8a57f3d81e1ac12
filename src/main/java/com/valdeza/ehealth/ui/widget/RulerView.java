/*
 * Keeps a px scroll offset where each step is tickSpacing px from minValue, and stepIndex is the
 * nearest step to that offset. Drags change the offset directly through moveTo. A fling runs the
 * Scroller, and computeScroll feeds its position to moveTo on each frame and snaps to the nearest
 * tick at the end. The listener fires only when moveTo changes stepIndex, never from setValue.
 * onDraw draws only the ticks within half a width of the offset.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A horizontal ruler for picking a number: drag or fling it under the centre mark. The value runs
 * from min to max in whole steps and is reported rounded to the step's decimals (step 0.1 gives
 * 50.3, step 1 gives 172), so it can be shown as it is. Every tenth tick is long and labelled.
 */
public class RulerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private float minValue = 0;
    private float maxValue = 100;
    private float step = 1;
    /**
     * The number of decimals of step, used to round every value and label.
     */
    private int scale = 0;
    /** Steps from minValue to the value under the centre mark. */
    private int stepIndex;
    /**
     * The default of 100 matches the default range of 0 to 100 in steps of 1.
     */
    private int stepCount = 100;
    /** Distance scrolled from minValue, in px. */
    private float offset;

    private final float tickSpacing;
    private final float shortTick;
    private final float longTick;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastX;
    private OnValueChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        shortTick = 12 * density;
        longTick = 24 * density;
        tickPaint.setColor(Color.parseColor("#CCCCCC"));
        tickPaint.setStrokeWidth(1 * density);
        markPaint.setColor(Color.parseColor("#2E9D8F"));
        markPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @param selected the value shown first (brought into the range and onto a step)
     * @param min      the smallest value
     * @param max      the largest value
     * @param step     the difference between neighbouring ticks (greater than 0)
     */
    public void setValue(float selected, float min, float max, float step) {
        this.minValue = min;
        this.maxValue = Math.max(min, max);
        this.step = step > 0 ? step : 1;
        // Step 0.1 gives "0.1" and scale 1. Step 1 gives "1.0", stripped to scale 0. Step 10
        // strips to scale -1, which is raised to 0.
        this.scale = Math.max(0, new BigDecimal(Float.toString(this.step)).stripTrailingZeros().scale());
        // For example, a range of 30 to 200 with step 0.5 gives 340 steps.
        this.stepCount = Math.round((maxValue - minValue) / this.step);
        scroller.forceFinished(true);
        // An out-of-range value is clamped: 250 with a maximum of 200 lands on the last step.
        stepIndex = clampIndex(Math.round((selected - minValue) / this.step));
        offset = stepIndex * tickSpacing;
        invalidate();
    }

    public float getValue() {
        return valueAt(stepIndex);
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(stepCount, index));
    }

    private float valueAt(int index) {
        // Rounding removes float noise: min 30, index 3, step 0.1f gives about 30.300001, which is
        // reported as 30.3.
        return BigDecimal.valueOf(minValue + index * step).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    private void moveTo(float newOffset) {
        // The offset is limited to the ruler's length. The index is the nearest tick: offset 40
        // with spacing 16 is 2.5, which rounds to 3.
        offset = Math.max(0, Math.min(stepCount * tickSpacing, newOffset));
        int index = clampIndex(Math.round(offset / tickSpacing));
        if (index != stepIndex) {
            stepIndex = index;
            if (listener != null) {
                listener.onValueChange(valueAt(index));
            }
        }
        invalidate();
    }

    private void snap() {
        // Puts the offset exactly on the current tick. The index stays the same, so the listener
        // is not called again.
        moveTo(stepIndex * tickSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        // For width 1080, spacing 21 and offset 0, first is floor(-540/21), which is -26 and is
        // clamped to 0. last is ceil(540/21), which gives 26.
        int first = clampIndex((int) Math.floor((offset - centerX) / tickSpacing));
        int last = clampIndex((int) Math.ceil((offset + centerX) / tickSpacing));
        canvas.drawLine(0, top, getWidth(), top, tickPaint);
        for (int i = first; i <= last; i++) {
            // Tick i sits under the centre mark when i times the spacing equals the offset.
            float x = centerX + i * tickSpacing - offset;
            // Long ticks are counted from minValue by index, not by value.
            boolean isLong = i % 10 == 0;
            canvas.drawLine(x, top, x, top + (isLong ? longTick : shortTick), tickPaint);
            if (isLong) {
                // The label baseline is placed 1.3 text sizes below the long tick.
                canvas.drawText(label(i), x, top + longTick + textPaint.getTextSize() * 1.3f, textPaint);
            }
        }
        canvas.drawLine(centerX, top, centerX, top + longTick + 4, markPaint);
    }

    private String label(int index) {
        float value = valueAt(index);
        // Whole values drop the ".0", so 170.0 is labelled "170".
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Moving the finger left raises the offset and therefore the value.
                moveTo(offset + (lastX - x));
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because the offset moves opposite to the finger, and
                    // the fling is limited to the ruler's length.
                    scroller.fling((int) offset, 0, -velocity, 0, 0, (int) (stepCount * tickSpacing), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    // A slow release snaps straight to the nearest tick.
                    snap();
                }
                return true;
        }
        // Every other action is consumed as well, so the ruler keeps the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves to the scroller's position, and the final frame snaps onto a tick.
            moveTo(scroller.getCurrX());
            if (scroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the long tick plus two text sizes plus vertical padding;
        // resolveSize still obeys the parent's limit.
        int wanted = (int) (longTick + textPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }
}
