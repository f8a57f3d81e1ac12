/*
 * Shows health diary entries as rows with the publish date, consultation type and record text,
 * plus a lock icon for entries that are not public. setDiaries replaces the whole list and
 * refreshes every row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.TextUtils;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 健康日记
 */
public class DiaryAdapter extends BaseRecyclerAdapter {

    /**
     * Starts empty, so the adapter shows nothing before setDiaries is called. getItemCount also
     * treats a null list passed in later as empty.
     */
    List<HealthDiary> diaries = new ArrayList<>();

    public void setDiaries(List<HealthDiary> diaries) {
        this.diaries = diaries;
        notifyDataSetChanged();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.list_item_health_report;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int i) {
        HealthDiary healthReport = getDiary(i);
        // Only a non-empty timestamp is parsed and reformatted; a missing one shows a dash.
        if (!TextUtils.isEmpty(healthReport.timePublish)) {
            Calendar calendar = DateUtil2.parseDateTimeToCalendar(healthReport.timePublish);
            commonViewHolder.setText(R.id.tv_date, DateUtil2.formatDate(calendar.getTimeInMillis()));
        } else {
            commonViewHolder.setText(R.id.tv_date, "-");
        }
        commonViewHolder.setText(R.id.tv_type, healthReport.consultTypeName);
        commonViewHolder.setText(R.id.tv_content, healthReport.medicaRecord);
        // Any isPublic value other than 0 hides the lock.
        commonViewHolder.setVisible(R.id.iv_lock, healthReport.isPublic == 0);
    }

    @Override
    public int getItemCount() {
        return diaries != null ? diaries.size() : 0;
    }

    public HealthDiary getDiary(int position) {
        return diaries.get(position);
    }

}
