/*
 * A LinearLayout that inflates a blood pressure table, highlights the row that matches a reading
 * and shows an HTML report. Every constructor runs init, so table and reportContent are set before
 * setTableValue can be called.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.HealthUtil;

public class BloodPressureTableView extends LinearLayout {

    TextView reportContent;
    LinearLayout table;
    public BloodPressureTableView(Context context) {
        super(context);
        init();
    }

    public BloodPressureTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BloodPressureTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pre_table,this,true);
        reportContent = (TextView) findViewById(R.id.tv_report_content);
        table = (LinearLayout) findViewById(R.id.lin_table);
    }

    public void setTableValue(int sys,int dia,String report){
        int level = HealthUtil.getBloodPressureLevel(sys, dia);
        int childCount = table.getChildCount();
        // Selects the child whose index equals the level from HealthUtil and clears all the
        // others. A level outside 0 to childCount-1 leaves no row selected.
        for (int i = 0; i < childCount; i++) {
            table.getChildAt(i).setSelected(level == i);
        }
        // A null or empty report keeps the earlier text in place.
        if (!TextUtils.isEmpty(report)){
            reportContent.setText(Html.fromHtml(report));
        }
    }
}
