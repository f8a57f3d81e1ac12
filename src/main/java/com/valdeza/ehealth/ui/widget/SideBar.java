/*
 * Draws a column of 27 index labels, each in an equal slice of the padded height, and turns touch
 * positions into an index into LETTERS. onTouchEvent maps the touch Y to a row and stores it in
 * chosen. It then notifies the listener and invalidates, so onDraw repaints that row highlighted
 * and bold. Up or cancel resets chosen to -1, and no row is highlighted. The listener is optional
 * and may be set at any time.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of a contact list: "#" and A to Z from top to bottom. Touching or
 * sliding over a letter reports it (once per letter change); lifting the finger reports the end.
 */
public class SideBar extends View {
    /**
     * The order of this array sets both the drawing order from top to bottom and the row mapping
     * in onTouchEvent; both divide by LETTERS.length, so changing the entries resizes the cells.
     */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        void onTouchingLetterUp();
    }

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted row in LETTERS, or -1 when no finger is down; onTouchEvent compares
     * against it so the listener fires only when the row changes.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each cell is the padded height divided by 27; for example 540 px of content gives 20 px
        // per label, and float division keeps rows from drifting.
        float cell = height / (float) LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#2E9D8F") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == chosen);
            // Ascent is negative, so subtracting the mean of ascent and descent lowers the
            // baseline until the glyph box is centred in its cell; row 0 with 20 px cells and no
            // top padding is centred at y = 10.
            float y = getPaddingTop() + cell * i + cell / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the height is 0 and the division below would be by zero; returning false
        // leaves the event unconsumed.
        if (height <= 0) {
            return false;
        }
        // With 540 px of content, Y = 100 gives 100 / 540 * 27 = 5.0, so index 5, "E"; a touch
        // above or below the bar gives an out-of-range value that the next line clamps, so sliding
        // past the ends keeps reporting "#" or "Z".
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 makes the next down event report a letter even when it is the
                // same one as before.
                chosen = -1;
                if (listener != null) {
                    listener.onTouchingLetterUp();
                }
                invalidate();
                return true;
        }
        // Other actions are consumed too, so the rest of the gesture stays with this view.
        return true;
    }
}
