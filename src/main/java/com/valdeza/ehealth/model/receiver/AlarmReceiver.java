package com.valdeza.ehealth.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.JsonUtil;

import java.util.Calendar;

/**
 * Medicine reminder alarm, set by SystemUtil.setMedicineAlarm. It opens the reminder dialog
 * screen with the medicine (parsed back from the JSON the alarm carries), the reminder's index
 * of the day and the reminder time as "HH:mm".
 */
public class AlarmReceiver extends BroadcastReceiver {

    /** Named rather than referenced, so the model package does not compile against the screens. */
    private static final String DIALOG_ACTIVITY = "com.valdeza.ehealth.ui.activity.DialogActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("medicineInfo");
        MedicineInfo medicine = json == null ? null : JsonUtil.fromJson(json, MedicineInfo.class);
        int index = intent.getIntExtra("index", 0);
        String clockDate = intent.getStringExtra("clockDate");
        Calendar clock = clockDate == null ? Calendar.getInstance() : DateUtil2.parseDateTimeToCalendar(clockDate);

        Intent dialog = new Intent();
        dialog.setClassName(context, DIALOG_ACTIVITY);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("medicineInfo", medicine);
        dialog.putExtra("index", index);
        dialog.putExtra("currentTime", DateUtil2.getTimeFormat().format(clock.getTime()));
        context.startActivity(dialog);
    }
}
