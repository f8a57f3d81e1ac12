/*
 * Draws an on/off switch entirely in onDraw from two states: checked picks the track colour and
 * which end the thumb sits at, and enabled picks full or reduced alpha. setChecked and setEnabled
 * call invalidate after the superclass, so each change is redrawn. onMeasure asks for a fixed dp
 * size plus padding.
 */
package com.valdeza.lib.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A click toggles it
 * (CompoundButton), and the OnCheckedChangeListener hears every change.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");
    /**
     * 128 of 255, so a disabled switch is drawn at about half opacity.
     */
    private static final int COLOR_DISABLED_ALPHA = 0x80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no button drawable and no background, the only visuals are the track and thumb
        // drawn in onDraw.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 with no padding this asks for 96 by 56 pixels; resolveSize lets an exact or
        // smaller parent spec win.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2f;
        int alpha = isEnabled() ? 0xFF : COLOR_DISABLED_ALPHA;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint);

        // A track 56 high gives radius 28, inset 4.48 and thumb radius 23.52, so the thumb sits
        // inside the track's rounded end.
        float inset = track.height() * 0.08f;
        float thumbRadius = radius - inset;
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        // setColor also sets alpha to white's opaque value, so alpha has to be applied again after
        // it.
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }
}
