/*
 * Draws one dashed line in the primary color. The line runs along the top edge when the view is
 * wider than it is tall, and down the left edge otherwise. Width and height come from
 * onSizeChanged; until the first size change both are zero and the line has no length. The only
 * constructor takes an AttributeSet.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.DensityUtil;

public class DashCircleView extends View {
    Paint paint;

    Path path;
    PathEffect dashEffect;
    private int viewWidth;
    private int viewHeight;
    public DashCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(),2.0f));

        path = new Path();
        // The dash pattern draws 2 units, skips 4, and starts at the beginning of the pattern.
        dashEffect = new DashPathEffect(new float[]{2, 4}, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.moveTo(0, 0);
        // A square view counts as tall and gets the vertical line.
        if (viewWidth > viewHeight){
            path.lineTo(viewWidth, 0);
        }else {
            path.lineTo(0,viewHeight);
        }
        paint.setPathEffect(dashEffect);
        canvas.drawPath(path, paint);
    }
}
