/*
 * A text view that fills a green shape behind its text. The shape is a rectangle with its top-left
 * corner cut off by a slant running from cornerSize along the top edge down to the bottom-left
 * corner. The path uses the size stored in onSizeChanged, and every constructor sets the paint and
 * the inset through initPaint.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.DensityUtil;

public class CreamTextView extends AppCompatTextView {
    Paint paint;
    Path path = new Path();

    int cornerSize;
    int viewWidth;
    int viewHeight;
    public CreamTextView(Context context) {
        super(context);
        initPaint();
    }

    public CreamTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CreamTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint(){
        cornerSize = DensityUtil.dp2px(getContext(),10.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(),R.color.green));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shared Path is cleared on each draw so that earlier outlines don't pile up.
        path.reset();
        path.moveTo(cornerSize,0);
        path.lineTo(0,viewHeight);
        path.lineTo(viewWidth,viewHeight);
        path.lineTo(viewWidth,0);
        path.lineTo(cornerSize,0);
        path.close();//闭合
        // The shape is drawn before super.onDraw, so the text lands on top of it.
        canvas.drawPath(path,paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
