/*
 * A RadioGroup that shows one radio button per amount and lays them out itself in a grid of three
 * equal-width columns. setRechargeList rebuilds the children. onMeasure sizes the group from the
 * row count and the first child's height, and onLayout places each child by its index. Both passes
 * use the column width and gap that initSizes computes once from the screen width.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.SystemUtil;

import java.util.List;

public class AutoLineRadioGroup extends RadioGroup {
    /**
     * 数据
     */
    List<Float> rechargeList;
    /**
     * 行数
     */
    int rowCount;
    /**
     * 间隔
     */
    int spacing;
    /**
     * 宽
     */
    int itemWidth;
    public AutoLineRadioGroup(Context context) {
        super(context);
        initSizes();
    }

    public AutoLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public void setRechargeList(List<Float> rechargeList) {
        this.rechargeList = rechargeList;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (rechargeList != null && rechargeList.size() > 0){
            for (int i = 0;i < rechargeList.size();i++){
                float money = rechargeList.get(i);
                RadioButton button = (RadioButton)inflater.inflate(R.layout.layout_radiobutton,this,false);
                // The id is the list index, so a checked id maps straight back to rechargeList;
                // for example, the third amount gets id 2.
                button.setId(i);
                // Float concatenation keeps the decimal, so an amount of 50 shows as "50.0元".
                button.setText(money + "元");
                button.setMinWidth(itemWidth);
                addView(button);
            }
        }
    }


    /**
     * 子项布局关系全部由自己处理
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //开始measure
        int childCount = getChildCount();
        // Three children per row, rounded up: 7 children give ceil(2.33) = 3 rows.
        rowCount = (int)Math.ceil(childCount / 3.0);
        int measureHeight = getPaddingTop() + getPaddingBottom();
        if (childCount > 0){
            int hasMeasure = 0;
            for (int i = 0;i < childCount;i++){
                View view = getChildAt(i);
                view.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                if (hasMeasure == 0){
                    int childMeasureHeight = view.getMeasuredHeight();
                    view.getMeasuredWidth();
                    // Every row is taken to be as tall as the first child. With a height of 120, 3
                    // rows and a spacing of 48, this adds 120*3 + 2*48 = 456 to the vertical
                    // padding.
                    measureHeight += childMeasureHeight * rowCount + (rowCount - 1) * spacing;
                    hasMeasure = 1;
                }
            }
        }
        setMeasuredDimension(widthMeasureSpec,measureHeight);
    }

    /**
     * 按每行三列排列子项，所有按钮宽度相同
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //开始layout
        int childCount = getChildCount();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int currentRow = 0;
        for (int i = 0;i < childCount;i++){
            View view = getChildAt(i);
            int height = view.getMeasuredHeight();
            int currentCol = i % 3; //表示几列
            if (currentCol == 0){
                // This always equals i / 3; for example, child 4 sits in column 1 of row 1.
                currentRow = i / 3;
            }
            int currentTop = top + currentRow * (height + spacing);
            // With itemWidth 296 and spacing 48, child 4 starts at paddingLeft + 344. Each child
            // is laid out exactly itemWidth wide, whatever its measured width.
            int currentLeft = left + currentCol * (itemWidth + spacing);
            view.layout(currentLeft,currentTop,currentLeft + itemWidth,currentTop + height);
        }
    }


    /**
     * 初始化尺寸
     */
    public void initSizes(){
        spacing = DensityUtil.dp2px(getContext(),(float)16);
        int screenWidth = SystemUtil.getScreenWidth(getContext());
        // Three columns and four gaps share the screen width. With a width of 1080 and a spacing
        // of 48, itemWidth = (1080 - 192) / 3 = 296, and integer division drops any remainder.
        itemWidth = (screenWidth - 4* spacing) / 3;
    }
}
