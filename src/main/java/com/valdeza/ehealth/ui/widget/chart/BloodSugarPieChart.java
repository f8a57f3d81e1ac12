/*
 * Draws a round blood-sugar gauge and can let the user drag a ball around it to set the reading.
 * The view paints a disc coloured by the reading, a background ring, and a progress arc that
 * starts at 12 o'clock and covers value/25 of the circle. It also centres the unit, the meal-time
 * label and the formatted value. The setters store state and call invalidate. onSizeChanged
 * computes the centre, the arc rectangle and the text box that every draw step reads, so all of
 * that geometry is zero until the first layout. When canMove is on, the ball bitmap is drawn on
 * the ring, and ACTION_MOVE turns the finger's clockwise angle from the top into a new value.
 */
package com.valdeza.ehealth.ui.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;

import java.text.DecimalFormat;

import org.xutils.common.util.LogUtil;

public class BloodSugarPieChart extends View {
    int centerX;
    int centerY;
    int contentWidth;
    int contentHeight;
    Paint circlePaint;
    Paint shadowPaint;
    Paint labelPaint;
    Paint valuePaint;
    Paint arcPaint;
    Paint borderPaint;

    int strokeWidth;// Ring的画笔宽度

    /**
     * arcRect is set in onSizeChanged, inset 1.5 stroke widths from each content edge. textRect is
     * an 80 by 60 dp box around the centre; it is both outlined and used to centre the value
     * vertically.
     */
    RectF arcRect = new RectF();
    Rect textRect = new Rect();
    String typeName;//时间类型
    long type;//时间类型编号
    float value;//血糖值

    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    Bitmap ballBitmap;//可拖拽的白色圆点
    int ballWidth;
    int ballHeight;
    float ballX;//白色圆球的X
    float ballY;//白色圆球的Y

    /**
     * Raw pixels, not converted from dp. This margin is added on every side of the ball's hit box.
     */
    float touchSlop = 20;
    boolean canMove = false;//是否可以拖动圆点

    public BloodSugarPieChart(Context context) {
        super(context);
        initPaints();
    }

    public BloodSugarPieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BloodSugarPieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
        invalidate();
    }

    public void setType(long type) {
        this.type = type;
        // typeName may come back empty, and onDraw then skips the label.
        this.typeName = HealthUtil.getMealTimeName(type);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void initPaints() {
        // Runs from every constructor, so the ball size is known before onSizeChanged computes
        // ballX from it.
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sugar_ball);
        ballWidth = ballBitmap.getWidth();
        ballHeight = ballBitmap.getHeight();
        // The ring's stroke centre lies 1.5 stroke widths (15 dp) below the top, so this puts the
        // ball's centre on the ring at 12 o'clock, the zero position.
        ballY = DensityUtil.dpToPx(getContext(), 15) - ballHeight / 2;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokeWidth = DensityUtil.dpToPx(getContext(), 10);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#80FFFFFF"));
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_12));
        labelPaint.setColor(Color.WHITE);


        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_32));
        valuePaint.setColor(Color.WHITE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order is the layering: the disc goes under the ring and text, and the ball is drawn
        // last so it sits above the progress arc.
        drawStatusBall(canvas);//画中间的有颜色的球
        drawBackgroundRing(canvas);//画白色背景环
        drawUnit(canvas);//画中间的单位
        drawProgress(canvas);//画进度
        if (!TextUtils.isEmpty(typeName))
            drawTypeLabel(canvas);//画居中的时间点，如早餐前
        drawValue(canvas);//画居中的值

        drawBorder(canvas);
        if (canMove)
            canvas.drawBitmap(ballBitmap, ballX, ballY, null);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(textRect, borderPaint);
    }

    private void drawValue(Canvas canvas) {
        String valueStr = decimalFormat.format(value);
        // A zero reading shows a placeholder instead of "0.0".
        if (value == 0)
            valueStr = "- -";
        Rect rect = new Rect();
        Paint.FontMetricsInt fontMetricsInt = valuePaint.getFontMetricsInt();//字体的度量矩阵，用来描述字体的各种绘制信息
        // Centres the text vertically in textRect. For example, with top 100, bottom 220, font top
        // -40 and font bottom 10, (320 - 10 + 40) / 2 gives a baseline of 175.
        int baseline = (textRect.bottom + textRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        valuePaint.getTextBounds(valueStr, 0, valueStr.length(), rect);
        canvas.drawText(valueStr, centerX - rect.width() / 2, baseline, valuePaint);
    }

    private void drawProgress(Canvas canvas) {
        // 25 maps to a full turn. For example, value 6.25 gives 90 degrees, sweeping clockwise
        // from -90 (12 o'clock). Sweeps of 360 or more draw the whole oval.
        float angle = (value / 25) * 360;
        canvas.drawArc(arcRect, -90, angle, false, arcPaint);
    }

    private void drawTypeLabel(Canvas canvas) {
        float nameWidth = labelPaint.measureText(typeName);
        // The label sits three stroke widths below the arc's top edge; the unit is placed 1.5
        // stroke widths above the bottom edge.
        canvas.drawText(typeName, centerX - nameWidth / 2, arcRect.top + 3 * strokeWidth, labelPaint);
    }

    private void drawUnit(Canvas canvas) {
        String unit = getResources().getString(R.string.blood_sugar_unit);
        float unitWidth = labelPaint.measureText(unit);
        canvas.drawText(unit, centerX - unitWidth / 2, arcRect.bottom - 1.5f * strokeWidth, labelPaint);
    }

    private void drawBackgroundRing(Canvas canvas) {
        canvas.drawArc(arcRect, -90, 360, false, shadowPaint);
    }

    private void drawStatusBall(Canvas canvas) {
        int ballColor = HealthUtil.getBloodSugarColor(type, value);
        circlePaint.setColor(ContextCompat.getColor(getContext(), ballColor));
        // The radius is centerX, so the disc spans the content width. Coordinates start at the
        // view origin, and padding only shrinks the computed size.
        canvas.drawCircle(centerX, centerY, centerX, circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        centerX = contentWidth / 2;
        centerY = contentHeight / 2;

        // For example, a 30 px stroke gives a 45 px inset on each side, leaving room for the
        // stroke and the ball.
        arcRect.left = strokeWidth * 3 / 2;
        arcRect.top = strokeWidth * 3 / 2;
        arcRect.right = contentWidth - strokeWidth * 3 / 2;
        arcRect.bottom = contentHeight - strokeWidth * 3 / 2;

        textRect.left = centerX - DensityUtil.dpToPx(getContext(), 40);
        textRect.right = centerX + DensityUtil.dpToPx(getContext(), 40);
        textRect.top = centerY - DensityUtil.dpToPx(getContext(), 30);
        textRect.bottom = centerY + DensityUtil.dpToPx(getContext(), 30);
        // With ballY from initPaints, this centres the ball horizontally at the top of the ring.
        ballX = centerX - ballWidth / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove)
            return super.onTouchEvent(event);
        // Returning false on DOWN stops the rest of that gesture from reaching this view, so a
        // drag only works when it starts on the ball.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return isTouchingBall(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //计算得到手指距离圆点的线的连线跟竖直方向的角度
            double angle = computeAngle(event.getX(), event.getY(), centerX, centerY);
            LogUtil.e("角度:" + angle);
            // This is the point on the ring's stroke centre at the finger's angle.
            float[] xy = angleToPoint(angle, arcRect.width() / 2);

            float ex = event.getX();
            float ey = event.getY();
            // Moves whose finger is more than half the ball plus touchSlop away from that ring
            // point are ignored, so straying off the ring leaves the ball in place.
            if (ex < xy[0] - ballWidth / 2 - touchSlop || ex > xy[0] + ballWidth / 2 + touchSlop
                    || ey < xy[1] - ballHeight / 2 - touchSlop || ey > xy[1] + ballHeight / 2 + touchSlop)
                return false;

            ballX = xy[0] - ballWidth / 2;
            ballY = xy[1] - ballHeight / 2;
            //角度转换成血糖值
            float value = (float) (angle / 360.0 * 25);
            // The value is set directly, bypassing setValue; invalidate follows below. For
            // example, an angle of 90 gives 6.25, and 0 to 360 maps to 0 to 25.
            this.value = value;
            LogUtil.e("球的位置:" + ballX + "---" + ballY);
            invalidate();
        }
        return true;
    }

    /**
     * 点击在小球上面
     */
    public boolean isTouchingBall(float ex, float ey) {
        // The box spans half the ball's size plus touchSlop on each side of (ballX, ballY), the
        // bitmap's stored draw position.
        if (ex < ballX - ballWidth / 2 - touchSlop || ex > ballX + ballWidth / 2 + touchSlop
                || ey < ballY - ballHeight / 2 - touchSlop || ey > ballY + ballHeight / 2 + touchSlop)
            return false;
        return true;
    }

    /**
     * 角度 与 点 的对应关系图
     * |  270
     * |
     * 180--|--0/360
     * |
     * |  90
     *
     * @param width 半径
     */
    private float[] angleToPoint(double degrees, float width) {
        // Angles run clockwise from 12 o'clock, matching the arc's -90 start: 0 is top, 90 right,
        // 180 bottom and 270 left. Each quadrant measures its offset from that quadrant's axis,
        // and the results are truncated to int.
        int x = 0;
        int y = 0;
        float[] xy = new float[2];
        if (degrees >= 270) {
            x = centerX - (int) (width * Math.cos(toRadians(degrees - 270)));
            y = centerY - (int) (width * Math.sin(toRadians(degrees - 270)));
        } else if (degrees >= 180) {
            x = centerX - (int) (width * Math.cos(toRadians(270 - degrees)));
            y = centerY + (int) (width * Math.sin(toRadians(270 - degrees)));
        } else if (degrees >= 90) {
            x = centerX + (int) (width * Math.cos(toRadians(degrees - 90)));
            y = centerY + (int) (width * Math.sin(toRadians(degrees - 90)));
        } else {
            x = centerX + (int) (width * Math.cos(toRadians(90 - degrees)));
            y = centerY - (int) (width * Math.sin(toRadians(90 - degrees)));
        }
        xy[0] = x;
        xy[1] = y;
        return xy;
    }

    /**
     * 角度与x y轴的角度也是不同的
     * 我们要的角度与x y的演化如下：
     * 0-------270
     * 0------90
     * 90-----180
     * 270-----360
     */
    private double computeAngle(float x, float y, int centerX, int centerY) {
        // The finger is measured against the centre, and the result is a clockwise angle from the
        // top in 0 to 360. For example, (cx+10, cy-10) gives 90 - 45 = 45. When x equals centerX,
        // the ratio's divisor is zero, atan gives pi/2, and the angle is 0 above the centre or 180
        // below it.
        double angle = 0;
        //角度也分成四个象限
        if (x - centerX < 0) {
            if (y - centerY < 0) {
                angle = 270 + Math.atan((centerY - y) / (centerX - x)) * 180 / Math.PI;
            }
            else {
                angle = 270 - Math.atan((y - centerY) / (centerX - x)) * 180 / Math.PI;
            }
        } else {
            if (y - centerY < 0) {
                angle = 90 - Math.atan((centerY - y) / (x - centerX)) * 180 / Math.PI;
            }
            else {
                angle = 90 + Math.atan((y - centerY) / (x - centerX)) * 180 / Math.PI;
            }
        }
        return angle;
    }

    private double toRadians(double angle) {
        // Degrees to radians, e.g. 90 becomes pi/2.
        return angle / 180. * Math.PI;
    }
}
