/*
 * Loads one day's health data for the calendar screen and turns it into two view lists:
 * calendarDays (days to mark, taken from medication periods) and items (the rows for the chosen
 * day). loadCalendar stores the date and calls requestCalendar. requestCalendar fetches the day's
 * records and, when reminders are wanted, also fetches the medication history, merges it into the
 * same CalendarEvent, saves it locally and reschedules reminders. On success, onSuccess copies the
 * event's lists into fields, rebuilds calendarDays and items, and only then passes the event to
 * the base class. loadCalendar must run before any reply arrives, because buildItems parses date.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CalendarEvent;
import com.valdeza.ehealth.event.MedicineListEvent;
import com.valdeza.ehealth.model.database.DbManagerHolder;
import com.valdeza.ehealth.model.entity.CalendarItem;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.model.param.HealthDataListRequest;
import com.valdeza.ehealth.model.param.MedicineListRequest;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class CalendarPresenter extends BasePresenter {

    /**
     * Days to mark on the calendar widget. The list is cleared and rebuilt on every onSuccess.
     */
    public List<com.haibin.calendarview.Calendar> calendarDays = new ArrayList<>();

    /**
     * Rows for the chosen day, of many CalendarItem types. The list is cleared and rebuilt on
     * every onSuccess.
     */
    public List<CalendarItem> items = new ArrayList<>();

    private ArrayList<MedicineLog> medicineLogs;
    private List<HealthDiary> diaries;

    /** 血压， */
    private List<BloodPressure> bloodPressures;

    /**
     * Date from the last loadCalendar. It is parsed by DateUtil2 and used as the prefix of
     * reminder row times, so it must be in a form DateUtil2.parseDate and parseDateToCalendar
     * accept.
     */
    private String date;

    /** 血糖 */
    private List<BloodSugar> bloodSugars;

    /** 体重， */
    private List<Weight> weights;

    /** 情绪 */
    private ArrayList<MotionInfo> motions;

    /** 运动， */
    private List<Sport> sports;

    /** 饮食 */
    private List<Food> foods;

    /** 诊疗记录 */
    private List<HealthDiary> medicalDiaries;

    /** 计划属性 */
    private List<PlanItemInfo> planItems;
    private List<PlanInfo> plans;

    /**
     * Kept across loads. onSuccess replaces it only when an event carries a non-empty medicine
     * list, so a load without reminders reuses the previous medicines.
     */
    public List<MedicineInfo> medicines;

    public void loadCalendar(String date, boolean needReminder) {
        this.date = date;

        requestCalendar(date, needReminder, this);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // For an event that is not a CalendarEvent, the fields keep their old values, but both
        // lists below are still rebuilt from them.
        if (event instanceof CalendarEvent) {
            CalendarEvent calendarEvent = (CalendarEvent) event;

            medicineLogs = calendarEvent.medicineLogList;
            diaries = calendarEvent.diaryList;
            bloodPressures = calendarEvent.bloodPressureList;
            bloodSugars = calendarEvent.sugarList;
            weights = calendarEvent.weightList;
            motions = calendarEvent.userMoodList;
            sports = calendarEvent.sportList;
            foods = calendarEvent.foodList;
            medicalDiaries = calendarEvent.medicalList;
            planItems = calendarEvent.planItemList;

            List<MedicineInfo> medicineInfoList = calendarEvent.medicineInfoList;
            if (medicineInfoList != null && medicineInfoList.size() > 0) {
                medicines = medicineInfoList;
            }
        }

        // The lists are rebuilt before super.onSuccess, so whatever the base class notifies sees
        // the current rows.
        buildCalendarDays();
        buildItems();

        super.onSuccess(event);
    }

    /**
     * Clears items and then adds rows from each data list in turn. Afterwards the rows are either
     * sorted with headers added, or, when the day has no rows, replaced by placeholder rows.
     */
    private void buildItems() {
        items.clear();

        // 处理服药提醒时段
        if (medicines != null && medicines.size() > 0) {
            // A medicine applies when the chosen day's start lies between its start and end dates,
            // both ends included.
            long now = DateUtil2.parseDateToCalendar(date).getTimeInMillis();
            for (MedicineInfo info : medicines) {
                String t1 = info.getTimeStart();
                String t2 = info.getTimeEnd();
                long start = DateUtil2.parseDate(t1).getTime();
                long end = DateUtil2.parseDate(t2).getTime();

                if (now >= start && now <= end) { // 在当前这一天
                    // 每日需要的提醒时间，去掉[]和空格
                    if (TextUtils.isEmpty(info.pillSec)) continue;
                    // Example: "[1, 2]" becomes "1,2" and splits into "1" and "2". Each part must
                    // parse as a long.
                    String tip = info.pillSec;
                    tip = tip.replaceAll("\\[", "");
                    tip = tip.replaceAll("\\]", "");
                    tip = tip.replaceAll(" ", "");

                    String[] alarms_str = tip.split(",");
                    for (String alarm : alarms_str) {
                        // A part that fails to parse, or fails to format, is skipped without
                        // notice. Each valid part adds one reminder row timed "<date>
                        // <hour:minute>:00".
                        try {
                            long value = Long.valueOf(alarm);
                            CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_MEDICAL_TIP);
                            calendarItem.date = date + " " + DateUtil.formatHourMinute(value) + ":00";
                            calendarItem.item = info;

                            items.add(calendarItem);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // 处理用药记录
        if (medicineLogs != null && medicineLogs.size() > 0) {
            // Rows come out in HashMap order, which is arbitrary. Any non-empty items list is
            // sorted later in sortAndAddHeaders.
            for (MedicineLog item : mergeMedicineLogs(medicineLogs)) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_MEDICAL_LOG);
                calendarItem.date = item.timeEat;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理日志
        if (diaries != null && diaries.size() > 0) {
            for (HealthDiary item : diaries) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_DIARY);
                calendarItem.date = item.timePublish;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理血压
        if (bloodPressures != null && bloodPressures.size() > 0) {
            for (BloodPressure item : bloodPressures) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_BLOOD_PRESSURE);
                calendarItem.date = item.timeTest;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理血糖
        if (bloodSugars != null && bloodSugars.size() > 0) {
            // All blood sugars become a single row that holds the whole list, dated by the first
            // entry's timeTest.
            BloodSugar item = bloodSugars.get(0);
            CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_BLOOD_SUGAR);
            calendarItem.date = item.timeTest;
            calendarItem.item = bloodSugars;

            items.add(calendarItem);
        }

        // 处理体重
        if (weights != null && weights.size() > 0) {
            for (Weight item : weights) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_WEIGHT);
                calendarItem.date = item.timeTest;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理情绪
        if (motions != null && motions.size() > 0) {
            for (MotionInfo item : mergeMotions(motions)) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_MOTION);
                calendarItem.date = item.logTime;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理运动
        if (sports != null && sports.size() > 0) {
            for (Sport item : sports) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_SPORT);
                calendarItem.date = item.timeStart;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理饮食
        if (foods != null && foods.size() > 0) {
            for (Food item : foods) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_FOOD);
                calendarItem.date = item.logTime;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理诊疗记录
        if (medicalDiaries != null && medicalDiaries.size() > 0) {
            for (HealthDiary item : medicalDiaries) {
                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_RECORD);
                calendarItem.date = item.timePublish;
                calendarItem.item = item;

                items.add(calendarItem);
            }
        }

        // 处理计划
        if (plans != null && plans.size() > 0) {
            // The plan row carries the plans list and gets no date.
            CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_PLAN);
            calendarItem.item = plans;
            items.add(calendarItem);
        }

        // 每日健康笔记
        boolean isThis = DateUtil2.isSameDay(DateUtil2.parseDate(date),
                Calendar.getInstance().getTime());
        // Non-empty items are always sorted with headers. Placeholder rows are used only when
        // there are no records and no plan items.
        if (items.size() == 0) {
            if (planItems != null && planItems.size() > 0) {
                // 没有记录 但有计划
                sortAndAddHeaders(isThis);
            } else { // 无任何记录 且无计划
                // ITEM_BLANK and ITEM_MANAGER appear only for today. ITEM_EMPTY is added for any
                // date.
                if (isThis) { // 只有是今天的，才显示顶部信息
                    CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_BLANK);
                    items.add(calendarItem);

                    calendarItem = new CalendarItem(CalendarItem.ITEM_MANAGER);
                    items.add(calendarItem);
                }

                CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_EMPTY);
                items.add(calendarItem);

                // 今日计划；有数据或是今天的也添加
                addPlanEntry(isThis);
            }
        } else {
            sortAndAddHeaders(isThis);
        }
    }

    /**
     * Adds ITEM_PLAN_ITEM carrying the plan items. Without plan items it is added only for today,
     * and its item stays null.
     */
    private void addPlanEntry(boolean isThis) {
        // 今日计划；有数据或是今天的也添加
        CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_PLAN_ITEM);

        if (planItems != null && planItems.size() > 0) {
            calendarItem.item = planItems;
        } else {
            if (!isThis) { // 历史的无计划，就不创建了
                return;
            }
        }

        items.add(calendarItem);
    }

    /**
     * Items are sorted first, then the headers are inserted at 0 and 1, so they stay on top
     * whatever CalendarItem ordering does. ITEM_BLANK is always added here, ITEM_MANAGER only for
     * today.
     */
    private void sortAndAddHeaders(boolean isThis) {
        // The plan entry is added before sorting, so its position follows CalendarItem's ordering,
        // while the headers inserted afterwards stay at the top.
        addPlanEntry(isThis);
        Collections.sort(items);

        CalendarItem calendarItem = new CalendarItem(CalendarItem.ITEM_BLANK);
        items.add(0, calendarItem);

        if (isThis) {
            calendarItem = new CalendarItem(CalendarItem.ITEM_MANAGER);
            items.add(1, calendarItem);
        }
    }

    // 合并同一时刻的多条用药记录
    private Collection<MedicineLog> mergeMedicineLogs(ArrayList<MedicineLog> logs) {
        // Logs without medicineObj are dropped. The key is timeEat reformatted by
        // DateUtil2.formatTime, and logs with equal keys merge into the first log. Example: two
        // logs at one time with names A and B and pill counts 1 and 2 give tempName "A\n\nB" and
        // tempPill "x1\n\nx2". The input log objects are modified, and the result order is HashMap
        // order.
        Map<String, MedicineLog> map = new HashMap<>();
        for (MedicineLog item : logs) {
            if (item.medicineObj == null) {
                continue;
            }
            // These fields are reset from medicineObj on every pass, so rebuilding items from the
            // same logs on a later onSuccess does not append the names twice.
            item.tempName = item.medicineObj.barName;
            item.tempPill = "x" + item.medicineObj.numPill;

            String key = DateUtil2.formatTime(DateUtil2.parseDateTimeToCalendar(item.timeEat)
                    .getTimeInMillis());

            MedicineLog exist = map.get(key);
            if (exist != null) { // 有相同的，拼接
                exist.tempName += "\n\n" + item.tempName;
                exist.tempPill += "\n\n" + item.tempPill;
            } else {
                map.put(key, item);
            }
        }

        return map.values();
    }

    // 合并同一时刻的多条情绪记录
    private Collection<MotionInfo> mergeMotions(ArrayList<MotionInfo> motions) {
        // Same merge as for medicine logs, keyed by logTime and joined with "，". tempName is reset
        // from moodName first, so repeated rebuilds do not pile up names.
        Map<String, MotionInfo> map = new HashMap<>();
        for (MotionInfo item : motions) {
            item.tempName = item.moodName;

            // 以logTime为标准判断合并
            String key = DateUtil2.formatTime(DateUtil2.parseDateTimeToCalendar(item.logTime).getTimeInMillis());

            MotionInfo exist = map.get(key);
            if (exist != null) { // 有相同的，拼接
                exist.tempName += "，" + item.tempName;
            } else {
                map.put(key, item);
            }
        }

        return map.values();
    }

    /**
     * For each medicine, adds every day from its start date through span days later, keeping only
     * days on or after DateUtil2.getToday(). Example: if dayOfYearDifference gives 2, i runs 0, 1,
     * 2, giving three days. Days shared by several medicines are added once per medicine.
     */
    private void buildCalendarDays() {
        calendarDays.clear();
        if (medicines != null && medicines.size() > 0) {
            for (MedicineInfo info : medicines) {
                String t1 = info.getTimeStart();
                String t2 = info.getTimeEnd();
                int span = DateUtil2.dayOfYearDifference(DateUtil2.parseDate(t1),
                        DateUtil2.parseDate(t2));
                for (int i = 0; i < span + 1; i++) {
                    // The start date is parsed again on every pass, so each add counts i days from
                    // the start rather than adding up across passes.
                    Calendar c = DateUtil2.parseDateToCalendar(t1);
                    c.add(Calendar.DATE, i);
                    // 只保留今天及以后的日期
                    if (c.getTime().compareTo(DateUtil2.getToday()) >= 0) {
                        com.haibin.calendarview.Calendar calendarDate = new com.haibin.calendarview.Calendar();
                        calendarDate.setYear(c.get(Calendar.YEAR));
                        // Calendar.MONTH is zero-based, so June (5) is stored as 6.
                        calendarDate.setMonth(c.get(Calendar.MONTH) + 1);
                        calendarDate.setDay(c.get(Calendar.DATE));

                        calendarDays.add(calendarDate);
                    }
                }

                // Logs each medicine's span at error level.
                LogUtil.e("相隔：" + span + "天" + "--" + t1 + "--" + t2);
            }
        }
    }

    /**
     * The day's records are fetched with the family id and login user id held by ISATApplication.
     */
    private void requestCalendar(String date, boolean needReminder, EventCallback eventCallBack) {
        HealthDataListRequest healthDataListRequest = new HealthDataListRequest(
                ISATApplication.getFamilyId(), ISATApplication.getLoginUserId());
        healthDataListRequest.date = date;

        Observable<CalendarEvent> observable = getApiClient().fetch("userHealthDataListByDate.mo",
                healthDataListRequest, CalendarEvent.class, false);

        Observable<MedicineListEvent> medicinesObservable = null;
        if (needReminder) {
            MedicineListRequest medicineListRequest = new MedicineListRequest(
                    ISATApplication.getFamilyId());
            // Asks for the whole medication history in a single page.
            medicineListRequest.pageSize = Integer.MAX_VALUE;
            medicinesObservable = getApiClient().fetch("medicineHistoryList.mo",
                    medicineListRequest, MedicineListEvent.class, false);
        }

        if (medicinesObservable != null) {
            // The anonymous class below can only capture a final local, so the observable is
            // copied into one.
            final Observable<MedicineListEvent> medicineObservable = medicinesObservable;
            // The medicine fetch is chained after the day's records arrive. Each CalendarEvent is
            // zipped with the medicine reply, and the merged CalendarEvent continues down the
            // chain.
            observable = observable.flatMap(new Func1<CalendarEvent, Observable<CalendarEvent>>() {
                @Override
                public Observable<CalendarEvent> call(CalendarEvent t) {
                    return zipMedicines(t);
                }

                public Observable<CalendarEvent> zipMedicines(CalendarEvent t) {

                    return Observable.zip(medicineObservable, Observable.just(t),
                            new Func2<MedicineListEvent, CalendarEvent, CalendarEvent>() {
                                @Override
                                public CalendarEvent call(MedicineListEvent medicineListEvent,
                                                          CalendarEvent healthDataBaseEvent) {
                                    return mergeMedicineList(medicineListEvent, healthDataBaseEvent);
                                }

                                public CalendarEvent mergeMedicineList(
                                        MedicineListEvent medicineListEvent,
                                        CalendarEvent healthDataBaseEvent) {

                                    // If either reply's rtnCode is not 1, this throws an
                                    // ApiException carrying the medicine reply's rtnMsg. Rx then
                                    // routes the exception to the error callback given at
                                    // subscribe, and the medicine list is neither merged nor
                                    // saved.
                                    if (medicineListEvent.rtnCode != 1
                                            || healthDataBaseEvent.rtnCode != 1) {
                                        throw new ApiException(medicineListEvent.rtnMsg);
                                    }

                                    healthDataBaseEvent.medicineInfoList = medicineListEvent.dataList;

                                    // 存入表
                                    if (healthDataBaseEvent.medicineInfoList != null
                                            && healthDataBaseEvent.medicineInfoList.size() > 0) {
                                        // Each MedicineInfo is stamped with the login user id
                                        // before saveOrUpdate. A failed save is printed and
                                        // ignored, so the calendar still loads.
                                        try {
                                            for (MedicineInfo item : healthDataBaseEvent.medicineInfoList) {
                                                item.userId = ISATApplication.getLoginUserId();
                                            }

                                            DbManagerHolder.getInstance(false).getDbManager().saveOrUpdate(
                                                    healthDataBaseEvent.medicineInfoList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Reminders are rescheduled inside the chain after the save
                                    // attempt, before the result moves to the main thread.
                                    new MedicinePresenter().scheduleReminders();

                                    return healthDataBaseEvent;
                                }
                            });
                }
            });
        }

        // Work is subscribed and unsubscribed on the io scheduler, and results are delivered on
        // the Android main thread, where the callbacks can touch the UI.
        Observable<CalendarEvent> eventObservable = observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // Errors reach the callback as a new CalendarEvent. The subscription is kept in the
        // inherited collection with the other presenters' requests.
        subscriptions.add(
                eventObservable.subscribe(EventActions.successCallback(eventCallBack),
                        EventActions.errorCallback(new CalendarEvent(), eventCallBack))
        );
    }
}
