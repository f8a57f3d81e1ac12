/*
 * One bottom tab that draws itself in onDraw instead of using child views. Both icons share one
 * square, the normal icon drawn at alpha 1 - fraction and the selected icon at fraction. The
 * label's colour is blended channel by channel between its two colours. fraction is the only state
 * that drives the look: setIconAlpha clamps it and switches the view's selected state at the
 * halfway point. onMeasure asks for enough height for the icon, the gaps and one line of text, and
 * takes the width from the parent.
 */
package com.valdeza.ehealth.ui.widget.alphatabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valdeza.ehealth.R;

/**
 * One tab of an AlphaTabsIndicator: an icon above a label. Between pages the normal and selected
 * icons are blended by the scroll fraction and the label colour moves between its two colours.
 * A badge dot can be shown at the icon's top-right corner.
 * Layout attributes (attrs_widgets.xml): alphaTabIconNormal, alphaTabIconSelected, android:text,
 * alphaTabTextSize, alphaTabTextColorNormal, alphaTabTextColorSelected.
 */
public class AlphaTabView extends View {
    private Drawable iconNormal;
    private Drawable iconSelected;
    private CharSequence text;
    private int textColorNormal = Color.parseColor("#999999");
    private int textColorSelected;
    /**
     * 0 draws the normal look and 1 the selected look; values in between mix the two while a page
     * is swiped.
     */
    private float fraction;
    private boolean badgeShown;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the icon square in px, fixed at 24 dp at construction; gap is the 2 dp space between
     * icon and label.
     */
    private final int iconSize;
    private final int gap;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        iconSize = (int) (24 * density);
        gap = (int) (2 * density);
        // The selected colour defaults to the app's primary colour and the normal colour to its
        // field initialiser; the attributes below can override either one.
        textColorSelected = ContextCompat.getColor(context, R.color.colorPrimary);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlphaTabView, defStyleAttr, 0);
            iconNormal = a.getDrawable(R.styleable.AlphaTabView_alphaTabIconNormal);
            iconSelected = a.getDrawable(R.styleable.AlphaTabView_alphaTabIconSelected);
            text = a.getText(R.styleable.AlphaTabView_android_text);
            textSize = a.getDimension(R.styleable.AlphaTabView_alphaTabTextSize, textSize);
            textColorNormal = a.getColor(R.styleable.AlphaTabView_alphaTabTextColorNormal, textColorNormal);
            textColorSelected = a.getColor(R.styleable.AlphaTabView_alphaTabTextColorSelected, textColorSelected);
            a.recycle();
        }
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setColor(Color.RED);
        // Clickable, so the tab consumes taps even before any click listener is set.
        setClickable(true);
    }

    public void setIcons(Drawable normal, Drawable selected) {
        this.iconNormal = normal;
        this.iconSelected = selected;
        invalidate();
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    /** 0 = normal look, 1 = selected look. */
    public void setIconAlpha(float fraction) {
        // Clamped to 0..1 so icon alpha stays within 0..255 and the blended colour stays between
        // the two colours; for example 1.3 becomes 1.
        this.fraction = Math.max(0, Math.min(1, fraction));
        // The selected state switches at 0.5, so a tab counts as selected once it is at least half
        // shown; at exactly 0.5 it is selected.
        setSelected(this.fraction >= 0.5f);
        invalidate();
    }

    public void showBadge() {
        badgeShown = true;
        invalidate();
    }

    public void hideBadge() {
        badgeShown = false;
        invalidate();
    }

    public boolean isBadgeShown() {
        return badgeShown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Height is padding + icon + gap + text line + two more gaps. At density 2 with a 30 px
        // line that is 48 + 4 + 30 + 8 = 90 px plus padding. resolveSize keeps this value unless
        // the parent gives an exact size or a smaller upper limit.
        int wanted = getPaddingTop() + getPaddingBottom() + iconSize + gap
                + (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * gap;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float contentHeight = (iconSize > 0 ? iconSize + gap : 0) + textHeight;
        // Centres the icon-and-label block vertically inside the padding, so the two extra gaps
        // reserved in onMeasure end up as slack above and below it.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight) / 2;
        // Horizontal centring uses the full width and ignores left and right padding.
        int iconLeft = (getWidth() - iconSize) / 2;
        int iconTop = (int) top;
        // The two alphas always add up to 1: at fraction 0.3 the normal icon draws at 70 % and the
        // selected icon at 30 %.
        drawIcon(canvas, iconNormal, iconLeft, iconTop, 1 - fraction);
        drawIcon(canvas, iconSelected, iconLeft, iconTop, fraction);
        if (text != null) {
            textPaint.setColor(blend(textColorNormal, textColorSelected, fraction));
            // Subtracting the negative ascent from top + icon + gap puts the top of the text line
            // just below the gap.
            canvas.drawText(text.toString(), getWidth() / 2f, top + iconSize + gap - metrics.ascent, textPaint);
        }
        if (badgeShown) {
            // The dot's radius is a sixth of the icon side, 4 dp. Its centre is the icon's
            // top-right corner moved down by one radius, so half the dot sticks out to the right
            // of the icon.
            float radius = iconSize / 6f;
            canvas.drawCircle(iconLeft + iconSize, iconTop + radius, radius, badgePaint);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, int left, int top, float alpha) {
        // Missing icons and zero alpha are skipped, so a fully faded icon is not drawn at all.
        if (icon == null || alpha <= 0) {
            return;
        }
        icon.setBounds(left, top, left + iconSize, top + iconSize);
        // The cast truncates, so alpha 0.5 gives 127.
        icon.setAlpha((int) (255 * alpha));
        icon.draw(canvas);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel moves linearly from its start value toward its end value; a red channel
        // going from 100 to 200 at fraction 0.25 gives 100 + 100 * 0.25 = 125.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
