/*
 * Android helpers for the device id, this package's PackageInfo and version fields, external
 * storage state, default display size in pixels, and medicine reminder alarms. getVersionName and
 * getVersionCode go through getPackageInfo and fall back to an empty string or 0 when it returns
 * null. setMedicineAlarm packs the alarm time, a day index and the medicine as JSON into a
 * broadcast for AlarmReceiver and registers it with AlarmManager.
 */
package com.valdeza.ehealth.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.receiver.AlarmReceiver;

import java.util.Calendar;

import org.xutils.common.util.LogUtil;

public class SystemUtil {

    /**
     * 获取设备唯一id
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            // Any exception here, such as a SecurityException when the phone-state permission is
            // not granted, is swallowed and the empty string returned.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * 获取当前应用软件包信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {

            // Flags 0 requests no optional fields; a NameNotFoundException leaves packageInfo
            // null.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageInfo;
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * 获取当前版本代号
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 是否存在Sd卡
     */
    public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
        // counts as absent.
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED));
    }

    public static int getScreenWidth(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int sWidth = dm.widthPixels;

        return sWidth;
    }

    public static int getScreenHeight(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int sHeight = dm.heightPixels;
        return sHeight;
    }

    public static void setMedicineAlarm(Context context, Calendar calendar, MedicineInfo medicine, int taskId, int remainderDay) {
        LogUtil.i(taskId + "设置的闹钟时间：" + DateUtil2.formatDateTime(calendar.getTime()));
        Intent intent = new Intent(context, AlarmReceiver.class);

        // The receiver gets these extras under these keys, so renaming one changes what arrives
        // under that name.
        intent.putExtra("clockDate", DateUtil2.formatDateTime(calendar.getTime()));
        intent.putExtra("index", remainderDay);
        intent.putExtra("medicineInfo", JsonUtil.toJson(medicine));

        // taskId is the request code that identifies this PendingIntent: calling again with the
        // same taskId updates its extras through FLAG_UPDATE_CURRENT, and AlarmManager replaces
        // the alarm already set for it, so each task keeps one pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(
                context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);;
        // From KitKat on, set may deliver late because alarms are batched, so setExact is used;
        // RTC_WAKEUP treats the calendar's millis as wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }
}
