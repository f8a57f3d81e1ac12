/*
 * Shows health diary records as a two-sided list: every row has a left block and a right block,
 * and only one of them is visible, chosen by comparing the record's addUser with the logged-in
 * user id. Both blocks receive the same record text and date on every bind, so only the visibility
 * differs between sides. getItemCount is 0 until setRecords supplies a list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;
import java.util.List;

public class MedicalRecordAdapter extends BaseRecyclerAdapter {

    private List<HealthDiary> records;

    public void setRecords(List<HealthDiary> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int i) {
        HealthDiary diary = getItem(i);
        // Records added by the current user are shown on the right side
        boolean isMine = false;
        if (diary.addUser == ISATApplication.getLoginUserId()) {
            isMine = true;
        }
        // INVISIBLE rather than GONE keeps the hidden block's space in the row.
        holder.getView(R.id.re_left).setVisibility(isMine ? View.INVISIBLE : View.VISIBLE);
        holder.getView(R.id.re_right).setVisibility(isMine ? View.VISIBLE : View.INVISIBLE);
        holder.setText(R.id.tv_surgery_name_left,diary.medicaRecord);
        holder.setText(R.id.tv_surgery_name_right,diary.medicaRecord);
        // timePublish is parsed into a Calendar and formatted as a date only, and that same string
        // goes to both sides.
        Calendar calendar = DateUtil2.parseDateTimeToCalendar(diary.timePublish);

        holder.setText(R.id.tv_date_left, DateUtil2.formatDate(calendar.getTimeInMillis()));
        holder.setText(R.id.tv_date_right, DateUtil2.formatDate(calendar.getTimeInMillis()));
    }

    public HealthDiary getItem(int i) {
        return records.get(i);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_medical_record;
    }
}
