/*
 * Shows a timeline of medicine intake logs, each row with the intake time, medicine name and pill
 * count. addLog creates the list on first use, appends, then re-sorts by MedicineLog's natural
 * ordering, while setLogs installs a list exactly as given. The two connector lines are set one
 * way for the first and last rows and the other way for the rest. getLogs returns the same list
 * the adapter holds.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Parcelable;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MedicineLogAdapter extends BaseRecyclerAdapter {

    ArrayList<MedicineLog> logs;

    public void setLogs(ArrayList<MedicineLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int i) {
        MedicineLog log = logs.get(i);
        Calendar calendar = DateUtil2.parseDateTimeToCalendar(log.timeEat);
        holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar.getTimeInMillis()));
        // Name and count come from medicineObj and are cleared when it is absent.
        if (log.medicineObj != null) {
            holder.setText(R.id.tv_name, log.medicineObj.barName);
            holder.setText(R.id.tv_num, "x" + log.medicineObj.numPill);
        } else {
            holder.setText(R.id.tv_name, "");
            holder.setText(R.id.tv_num, "");
        }
        // Because getItemCount is checked for the last row, a single log is both first and last
        // and gets the end treatment for both lines.
        if (i == 0) {
            holder.setInvisible(R.id.view_line1, false);
        } else {
            holder.setInvisible(R.id.view_line1, true);
        }
        if (i == getItemCount() - 1) {
            holder.setInvisible(R.id.view_line2, false);
        } else {
            holder.setInvisible(R.id.view_line2, true);
        }

    }

    @Override
    public int getItemCount() {
        return logs != null ? logs.size() : 0;
    }

    public void addLog(MedicineLog log) {
        if (logs == null) {
            logs = new ArrayList<>();
        }
        logs.add(log);
        // Sorting can move any entry, so the whole list is re-notified rather than one insertion,
        // which also rebinds the row that used to be last.
        Collections.sort(logs);
        notifyDataSetChanged();
    }

    public ArrayList<? extends Parcelable> getLogs() {
        return logs;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mediacation_log;
    }
}
