/*
 * Sends medication-history and intake-log requests to the server and turns the locally stored
 * medication rows into alarms for today. Each request goes through getApiClient().send with this
 * presenter as the callback, and the returned Subscription is kept in the shared subscriptions
 * list. When a medication list arrives, onSuccess stamps every row with the logged-in user id and
 * saves it locally before passing the event up. scheduleReminders reads those same rows back by
 * user id, so alarms come from the last fetched list, less any rows deleteMedicine has removed.
 * The remaining methods are helpers for notify labels, default reminder times and per-medication
 * log counts.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DelMedicationEvent;
import com.valdeza.ehealth.event.MedicineAddEvent;
import com.valdeza.ehealth.event.MedicineListEvent;
import com.valdeza.ehealth.event.MedicineLogAddEvent;
import com.valdeza.ehealth.event.MedicineLogListEvent;
import com.valdeza.ehealth.event.MedicineUpdateEvent;
import com.valdeza.ehealth.model.database.DbManagerHolder;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.param.DelMedicationRequest;
import com.valdeza.ehealth.model.param.MedicineListRequest;
import com.valdeza.ehealth.model.service.MedicineCache;
import com.valdeza.ehealth.network.api.EventApi;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import rx.Subscription;

public class MedicinePresenter extends BasePresenter {

    /**
     * Sets alarms only for medications whose course includes the current moment, one per intake
     * time still ahead today, each moved earlier by clockSec seconds. Nothing is scheduled for
     * later days here, so this needs to run again on another day.
     */
    public void scheduleReminders() {
        if (!ISATApplication.isLoggedIn()){
            //没有登录不需要设置..
            return;
        }
        try {
            // Only rows stamped with the current userId are read; onSuccess applies that stamp
            // when it saves the server list.
            List<MedicineInfo> list = DbManagerHolder.getInstance(false).getDbManager().selector(MedicineInfo.class).where("userId", "=", ISATApplication.getLoginUserId()).findAll();
            if (list == null) return;
            LogUtil.i("获取到的闹钟数据："+(list!=null ? list.size() : 0));
            // Request code shared across all medications in this pass and advanced only when an
            // alarm is actually set, so every alarm set here gets a distinct code, starting at 0.
            int code = 0;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            String yearMonthDay = DateUtil.formatDate(currentTime);
            for(MedicineInfo medication : list) {
                Calendar dateStart = DateUtil2.parseDateToCalendar(medication.getTimeStart());
                // The end date gets 23:59:59 appended so the whole last day of the course still
                // counts, while the start is parsed as a date alone.
                Calendar dateEnd = DateUtil2.parseDateTimeToCalendar(medication.getTimeEnd()+" 23:59:59");
                // Both comparisons are strict, so a current time exactly on either bound counts as
                // out of range.
                if (currentTime > dateStart.getTimeInMillis() && currentTime < dateEnd.getTimeInMillis()) {
                    //需要提醒。
                    LogUtil.i("在时间范围内，需要提醒:" + medication.mhisId + "  名称：" + medication.barName);
                    if (TextUtils.isEmpty(medication.pillSec)) continue;
                    // pillSec is a comma-separated list of millisecond values that may be wrapped
                    // in brackets and contain spaces, e.g. "[1000, 2000]" becomes {"1000",
                    // "2000"}.
                    String times[] = medication.pillSec.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "").split(",");
                    LogUtil.i(" 当天提醒次数："+times.length +" medication.pillSec:"+medication.pillSec + " 提前时间："+medication.clockSec);
                    // A negative advance time skips the medication entirely; 0 sets the alarm at
                    // the intake time itself.
                    if (medication.clockSec <= -1) continue;
                    for (int j = 0; j < times.length; j++) {

                        // Each intake value is moved back by clockSec seconds and only its
                        // formatted time of day is kept, joined to today's date and parsed back
                        // with yyyy-MM-dd HH:mm:ss. For example, clockSec 600 moves an intake
                        // value ten minutes earlier.
                        String formatTimeStr = yearMonthDay + " " + DateUtil.formatTime(Long.valueOf(times[j]) - medication.clockSec*1000);
                        Calendar calendar = Calendar.getInstance();
                        long timeToSet = DateUtil.parseMillis(formatTimeStr, "yyyy-MM-dd HH:mm:ss");
                        calendar.setTimeInMillis(timeToSet);
                        // Times already past today are skipped and not moved to tomorrow.
                        if (timeToSet < currentTime){
                            LogUtil.i("时间已超过，不需要提醒---" + formatTimeStr);
                            continue;
                        }
                        LogUtil.i("要提醒的时间：" + formatTimeStr);
                        // j is the position of this time within the medication's own list and is
                        // passed along with the running code.
                        SystemUtil.setMedicineAlarm(ISATApplication.getInstance(), calendar, medication, code, j);
                        code++;

                    }
                } else {
                    LogUtil.i("不在时间范围内，不提醒:" + medication.mhisId + "  名称：" + medication.barName);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the server delete and immediately removes the local row matching both mhisId and the
     * logged-in user, without waiting for the reply, so the next scheduleReminders pass leaves it
     * out.
     */
    public void deleteMedicine(long mhisId) {
        DelMedicationRequest request = new DelMedicationRequest();
        request.mhisId = mhisId;
        Subscription subscription = getApiClient().send("medicineHistoryDel.mo", request, DelMedicationEvent.class, this);
        subscriptions.add(subscription);
        //删除数据库中的闹钟
        try {
            DbManagerHolder.getInstance(false).getDbManager().delete(MedicineInfo.class, WhereBuilder.b("mhisId", "=", mhisId).and(WhereBuilder.b("userId", "=", ISATApplication.getLoginUserId())));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void getMedicineList(long userId){
        MedicineListRequest request = new MedicineListRequest(userId);
        // The page size is the largest int so that one request covers the whole list.
        request.pageSize = Integer.MAX_VALUE;
        Subscription subscription = getApiClient().send("medicineHistoryList.mo", request, MedicineListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Builds a MedicineInfo from the form values and sends it as an update when id is positive, or
     * as a new entry otherwise. Nothing is written to the local database here; local rows change
     * only when a list is fetched again.
     */
    public void saveMedicine(long userId, long id, String barName, String timeStart, String timeEnd, long unit,long numPill, long numDay, long clockSec, List<String> hourMin) {
        MedicineInfo medicineInfo = new MedicineInfo(userId);
        medicineInfo.barName = barName;
        medicineInfo.setTimeStart(timeStart);
        medicineInfo.setTimeEnd(timeEnd);
        medicineInfo.unit = unit;
        medicineInfo.numPill = numPill;
        medicineInfo.numDay = numDay;
        medicineInfo.clockSec = clockSec;

        EventApi eventApi = getApiClient();
        StringBuilder strPillSec = new StringBuilder();
        // Each entry is parsed with DateUtil2's time format; entries it cannot parse are printed
        // and left out of pillSec.
        for(int i=0; i < hourMin.size(); i++ ){
            String hourMinStr = hourMin.get(i);
            Date date = null;
            try {
                date = DateUtil2.getTimeFormat().parse(hourMinStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (date != null){
                strPillSec.append((date.getTime() + 28800000L) + ",");
            }
            //解析出的时间加上 28800000 毫秒（8 小时）后拼接。

        }
        // Drops the trailing comma. With no parsable times pillSec becomes empty, and
        // scheduleReminders then skips this medication.
        medicineInfo.pillSec = strPillSec.length() > 0 ? strPillSec.substring(0, strPillSec.length() -1) : "";
        if(id > 0) {
            medicineInfo.mhisId = id;
            subscriptions.add(eventApi.send("medicineHistoryUpdate.mo", medicineInfo, MedicineUpdateEvent.class, this));
        } else
            subscriptions.add(eventApi.send("medicineHistoryAdd.mo", medicineInfo, MedicineAddEvent.class, this));
    }
    /**
     * Holds the log built by the most recent addMedicineLog call and is replaced on each call, so
     * a caller can read it once the reply arrives.
     */
    public MedicineLog medicineLog;
    public void addMedicineLog(long mhisId, String timeEat, long index){
        medicineLog = new MedicineLog();
        medicineLog.mhisId = mhisId;
        medicineLog.timeEat = timeEat;
        medicineLog.mhisIndex = index;
        Subscription subscription = getApiClient().send("medicineLogAdd.mo", medicineLog, MedicineLogAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void getMedicineLogList(String startDate, long userId){
        MedicineListRequest request = new MedicineListRequest(userId);
        request.pageSize = Integer.MAX_VALUE;
        request.startDate = startDate;
        // The same date is used as both bounds, so the request covers a single day.
        request.endDate = startDate;
        Subscription subscription = getApiClient().send("medicineLogList.mo", request, MedicineLogListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent baseEvent) {
        // Stamping the login user id onto every row is what lets scheduleReminders and
        // deleteMedicine find these rows. Database errors are only printed, and the in-memory
        // cache is still set from the event.
        if (baseEvent instanceof MedicineListEvent) {
            MedicineListEvent medicineListEvent = (MedicineListEvent) baseEvent;
            List<MedicineInfo> list = medicineListEvent.dataList;
            try {
                for (MedicineInfo medicineInfo : list){
                    medicineInfo.userId = ISATApplication.getLoginUserId();
                }
                DbManagerHolder.getInstance(false).getDbManager().saveOrUpdate(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MedicineCache.setMedicineList(medicineListEvent.dataList);
        }
        // Called after storing, so the event goes on only once the list is saved and cached.
        super.onSuccess(baseEvent);
    }


    /**
     * Looks notifyTime up in the notifyTime integer array and returns the string at the same index
     * in notityStrArray, so the two arrays must stay aligned. Returns an empty string when no
     * entry matches.
     */
    public String getNotifyText(long notifyTime) {
        int notifyTimes[] = ISATApplication.getInstance().getResources()
                .getIntArray(R.array.notifyTime);
        String notifyStrs[] = ISATApplication.getInstance().getResources()
                .getStringArray(R.array.notityStrArray);
        String notify = "";
        for (int i = 0; i < notifyTimes.length; i++) {
            if(notifyTime == notifyTimes[i]) {
                notify = notifyStrs[i];
                break;
            }

        }
        return notify;
    }

    /**
     * times is zero-based: 0 gives one time and 4 gives five. Any other value gives an empty list.
     */
    public List<String> getReminderTimes(int times) {
        List<String> timeStrings = new ArrayList<>();
        switch (times) {
            case 0:
                timeStrings.add("08:00");
                break;
            case 1:
                timeStrings.add("08:00");
                timeStrings.add("19:00");
                break;
            case 2:
                timeStrings.add("08:00");
                timeStrings.add("12:00");
                timeStrings.add("19:00");
                break;
            case 3:
                timeStrings.add("08:00");
                timeStrings.add("10:00");
                timeStrings.add("14:00");
                timeStrings.add("19:00");
                break;
            case 4:
                timeStrings.add("08:00");
                timeStrings.add("10:00");
                timeStrings.add("12:00");
                timeStrings.add("16:00");
                timeStrings.add("19:00");
                break;
            default:
                break;
        }
        return timeStrings;
    }

    /**
     * Names keep the list's order, and a null list gives an empty array.
     */
    public String[] getBarNames(List<MedicineInfo> medicineInfos) {
        String barNames[];
        if(medicineInfos != null) {
          barNames  = new String[medicineInfos.size()];
            for(int i=0; i < medicineInfos.size(); i++) {
                barNames[i] = medicineInfos.get(i).barName;
            }
        } else {
            barNames = new String[0];
        }

        return barNames;
    }

    /**
     * Counts logs whose medicineObj has the same mhisId as obj. A null or empty list, a null obj,
     * or logs without a medicineObj add nothing.
     */
    public long countLogs(ArrayList<MedicineLog> medicineLogArrayList, MedicineInfo obj) {
        int result = 0;
        if (medicineLogArrayList != null && medicineLogArrayList.size() > 0 ) {
            for(MedicineLog medicineLog : medicineLogArrayList) {
                if (medicineLog.medicineObj !=null && obj != null) {
                    if(medicineLog.medicineObj.mhisId  == obj.mhisId) {
                        result ++;
                    }
                }
            }
        }
        return result;
    }
}
