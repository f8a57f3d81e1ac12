/*
 * A two-row table of weekly duty slots in which cells 1 to 7 of each row stand for seven days;
 * cell 0 is never touched. onFinishInflate finds the rows and makes this view the click listener
 * for those fourteen cells, so it must run before setDutyEvent or setAppointItem. setAppointItem
 * selects cells from two seven-character strings of 0 and 1. Each click toggles a cell and writes
 * both strings back into that same AppointItem, so setAppointItem must be called before the first
 * click.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DocDutyTabEvent;
import com.valdeza.ehealth.model.entity.appointment.AppointItem;

public class DutyCalendarView extends TableLayout implements View.OnClickListener {
    TableRow firstRow;
    TableRow secondRow;

    AppointItem appointItem;
    public DutyCalendarView(Context context) {
        super(context);
    }

    public DutyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置DocDutyTabEvent事件来初始化table
     * @param event
     */
    public void setDutyEvent(DocDutyTabEvent event){
        View child = firstRow.getChildAt(1);
        // A flag of 1 shows the cell. Any other value makes it INVISIBLE, which keeps its space in
        // the row.
        child.setVisibility(event.W11 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(2).setVisibility(event.W21 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(3).setVisibility(event.W31 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(4).setVisibility(event.W41 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(5).setVisibility(event.W51 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(6).setVisibility(event.W61 == 1 ? VISIBLE : INVISIBLE);
        firstRow.getChildAt(7).setVisibility(event.W71 == 1 ? VISIBLE : INVISIBLE);

        secondRow.getChildAt(1).setVisibility(event.W12 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(2).setVisibility(event.W22 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(3).setVisibility(event.W32 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(4).setVisibility(event.W42 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(5).setVisibility(event.W52 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(6).setVisibility(event.W62 == 1 ? VISIBLE : INVISIBLE);
        secondRow.getChildAt(7).setVisibility(event.W72 == 1 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstRow = (TableRow) findViewById(R.id.row_1);
        secondRow = (TableRow)findViewById(R.id.row_2);
        firstRow.getChildAt(1).setOnClickListener(this);
        firstRow.getChildAt(2).setOnClickListener(this);
        firstRow.getChildAt(3).setOnClickListener(this);
        firstRow.getChildAt(4).setOnClickListener(this);
        firstRow.getChildAt(5).setOnClickListener(this);
        firstRow.getChildAt(6).setOnClickListener(this);
        firstRow.getChildAt(7).setOnClickListener(this);

        secondRow.getChildAt(1).setOnClickListener(this);
        secondRow.getChildAt(2).setOnClickListener(this);
        secondRow.getChildAt(3).setOnClickListener(this);
        secondRow.getChildAt(4).setOnClickListener(this);
        secondRow.getChildAt(5).setOnClickListener(this);
        secondRow.getChildAt(6).setOnClickListener(this);
        secondRow.getChildAt(7).setOnClickListener(this);
    }

    /**
     * 在点击时修改appointItem中的数据
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The cell is toggled first, so the rebuilt strings include this click.
        view.setSelected(!view.isSelected());

        StringBuilder morn = new StringBuilder();
        // Builds one character per day in cell order. With cells 1 and 3 selected, the string is
        // "1010000".
        for (int i = 1;i < 8;i++) {
            View child = firstRow.getChildAt(i);
            morn.append(child.isSelected() ? "1" : "0");
        }

        StringBuilder after = new StringBuilder();
        for (int i = 1;i < 8;i++) {
            View child = secondRow.getChildAt(i);
            after.append(child.isSelected() ? "1" : "0");
        }

        // The first row replaces MORN_WEEK and the second row replaces AFTER_WEEK, each as a whole
        // string.
        appointItem.MORN_WEEK = morn.toString();
        appointItem.AFTER_WEEK = after.toString();
    }

    public void setAppointItem(AppointItem appointItem) {
        this.appointItem = appointItem;
        String MORN_WEEK = appointItem.MORN_WEEK;
        for (int i = 1;i < 8;i++){
            View child = firstRow.getChildAt(i);
            child.setSelected(isDayChecked(i, MORN_WEEK));
        }
        String AFTER_WEEK = appointItem.AFTER_WEEK;
        for (int i = 1;i < 8;i++){
            View child = secondRow.getChildAt(i);
            child.setSelected(isDayChecked(i, AFTER_WEEK));
        }
    }


    /**
     * Reads the character at day - 1. For "0100", day 2 is checked and day 1 is not; day 5 lies
     * past the end, so it is unchecked. A null or empty string checks nothing, and any character
     * other than '1' counts as unchecked.
     */
    private boolean isDayChecked(int day,String string){
        if (TextUtils.isEmpty(string)){
            return false;
        }
        //防止下标越界
        if (day > string.length()){
            return false;
        }
        return string.substring(day - 1,day).equals("1");
    }
}
