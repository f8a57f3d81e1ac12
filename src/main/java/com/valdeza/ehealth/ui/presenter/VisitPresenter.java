/*
 * Manages a doctor's follow-up visits. Requests for visit lists, participants, deletion,
 * statistics, logs, dictionary entries and updates go out through getApiClient().send with this
 * presenter as the callback, and onSuccess adapts each response before super.onSuccess sees it.
 * Visit-list pages accumulate in visitList under the refresh flag and pageNum, the participant
 * list is cached in visitUsers for searchVisitUsers, and deleteVisit leaves its row position in
 * deletePosition for the delete response. groupByDay turns a flat list of plan logs into per-day
 * CustomVisitDetail groups, fillVisitLog edits those groups, and updateVisit flattens them back
 * into one list to send.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CensusEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.event.VisitDelEvent;
import com.valdeza.ehealth.event.VisitListEvent;
import com.valdeza.ehealth.event.VisitLogListEvent;
import com.valdeza.ehealth.event.VisitUserListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.followup.BaseVisit;
import com.valdeza.ehealth.model.entity.followup.CustomVisitDetail;
import com.valdeza.ehealth.model.entity.followup.VisitLogInfo;
import com.valdeza.ehealth.model.entity.followup.VisitUser;
import com.valdeza.ehealth.model.param.CensusRequest;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.UserVisitListRequest;
import com.valdeza.ehealth.model.param.VisitAddRequest;
import com.valdeza.ehealth.model.param.VisitIdRequest;
import com.valdeza.ehealth.model.param.VisitUserRequest;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;

public class VisitPresenter extends BasePresenter {
    public boolean refresh; // refresh list
    /**
     * Replaced by each participant-list response and null until the first one arrives.
     */
    private List<VisitUser> visitUsers; // user visit list
    private int pageNum = 1;
    /**
     * Holds every page received since the last refresh; list events are handed on carrying this
     * list.
     */
    private List<BaseVisit> visitList = new ArrayList<>();
    /**
     * Holds the row of the most recent deleteVisit call; onSuccess copies it into the delete
     * event.
     */
    private int deletePosition;

    public List<VisitUser> getVisitUsers() {
        return visitUsers;
    }

    /**
     * load visits
     */
    public void loadVisitList(boolean refresh, long userId) {
        this.refresh = refresh;
        UserVisitListRequest param = new UserVisitListRequest();
        param.userId = userId;
        // Same paging as the order list: a refresh requests page 1 and pageNum is reset only when
        // that response arrives.
        param.pageNum = pageNum;

        if (refresh) {
            param.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("userVisitingList.mo", param,
                VisitListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 随访人创建随访任务列表
     */
    public void loadVisitUsers(long userId, String date) {
        VisitUserRequest visitUserRequest = new VisitUserRequest(userId);
        visitUserRequest.date = date;
        Subscription subscription = getApiClient().send("visitingUserList.mo",
                visitUserRequest, VisitUserListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * delete by visit id
     *
     * @param visitId visit id
     */
    public void deleteVisit(int position, long visitId) {
        this.deletePosition = position;
        VisitIdRequest param = new VisitIdRequest(visitId);
        Subscription subscription = getApiClient().send("visitDel.mo", param, VisitDelEvent.class,
                this);
        subscriptions.add(subscription);
    }

    /**
     * load visit census
     */
    public void loadVisitCensus() {
        CensusRequest param = new CensusRequest();
        // The logged-in user's id is always used as drId.
        param.drId = ISATApplication.getLoginUserId();
        Subscription subscription = getApiClient().send("visitLogCensusByDate.mo", param,
                CensusEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载指定随访任务循迹日志
     */
    public void loadVisitLogs(long visitId) {
        VisitIdRequest param = new VisitIdRequest(visitId);
        Subscription subscription = getApiClient().send("visitLogList.mo", param,
                VisitLogListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载随访类型字典
     */
    public void loadDictList(long dictType) {
        DictListRequest param = new DictListRequest();
        param.dictType = dictType;
        Subscription subscription = getApiClient().send("dictList.mo", param, DictListEvent.class,
                this);
        subscriptions.add(subscription);
    }

    /**
     * 随访添加修改
     */
    public void updateVisit(long visitId, String visitName, String timeTest,
                            List<CustomVisitDetail> details) {
        VisitAddRequest param = new VisitAddRequest();
        param.visitName = visitName;
        param.visitTime = timeTest;
        param.visitId = visitId;
        // Logs from every group are joined in group order; groups with a null visitLogList add
        // nothing, and null or empty details send an empty itemList.
        List<VisitLogInfo> logList = new ArrayList<>();
        if (details != null && details.size() > 0) {
            for (CustomVisitDetail detailTemp : details) {
                if (detailTemp.visitLogList != null) {
                    logList.addAll(detailTemp.visitLogList);
                }
            }
        }
        param.itemList = logList;
        Subscription subscription = getApiClient().send("visitUpdate.mo", param,
                VisitAddUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Each event is adjusted here before it is passed to super.onSuccess.
     */
    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof VisitListEvent) {
            appendVisits((VisitListEvent) event);
        } else if (event instanceof VisitDelEvent) {
            ((VisitDelEvent) event).delPosition = deletePosition;
        } else if (event instanceof VisitUserListEvent) {
            visitUsers = ((VisitUserListEvent) event).dataList;
        }
        super.onSuccess(event);
    }

    private void appendVisits(VisitListEvent event) {
        List<BaseVisit> visits = event.dataList;

        if (refresh) {
            visitList.clear();
            pageNum = 1;
        }
        pageNum++;

        // Exactly 10 visits means more may follow; fewer, none or null ends the list.
        if (visits != null && visits.size() > 0) {
            // 添加数据
            visitList.addAll(visits);
            // 设置是否结束
            event.end = !(visits.size() == 10);
        } else {
            event.end = true;
        }
        event.dataList = visitList;
    }

    /**
     * 将字符串日期转为日历类
     */
    public List<com.haibin.calendarview.Calendar> toCalendarDays(List<String> dates) {
        // Null or empty input gives an empty list; each string goes through
        // DateUtil2.parseDateToCalendar and keeps only year, month and day.
        List<com.haibin.calendarview.Calendar> calendarDates = new ArrayList<>();
        if (dates != null && dates.size() > 0) {
            for (String date : dates) {
                Calendar calendar = DateUtil2.parseDateToCalendar(date);
                com.haibin.calendarview.Calendar calendarDate = new com.haibin.calendarview.Calendar();
                calendarDate.setYear(calendar.get(Calendar.YEAR));
                // java.util.Calendar counts months from 0, so month 0 is stored as 1 and month 11
                // as 12.
                calendarDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                calendarDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                calendarDates.add(calendarDate);
            }
        }
        return calendarDates;
    }

    /**
     * 按照随访人状态进行过滤
     */
    public List<VisitUser> filterByStatus(long status, List<VisitUser> allUsers) {
        // Returns an empty list, never null, when allUsers is null, empty or has no match.
        List<VisitUser> newData = new ArrayList<>();

        if (allUsers != null && allUsers.size() > 0) {
            for (VisitUser visitUser : allUsers) {
                if (visitUser.status == status) {
                    newData.add(visitUser);
                }
            }
        }
        return newData;
    }

    /**
     * 将随访循迹日志按照day进行分组
     */
    public void groupByDay(List<CustomVisitDetail> groups, List<VisitLogInfo> visitLogs,
                           String planTime, String nowTime) {
        // The caller's groups list is cleared and refilled in place, and visitLogs itself is
        // sorted; nothing is returned.
        groups.clear();
        if (visitLogs != null && visitLogs.size() > 0) {
            // 按天数进行分组
            Collections.sort(visitLogs);
            // LinkedHashMap keeps the groups in the order their first log appears after sorting.
            Map<Integer, List<VisitLogInfo>> groupData = new LinkedHashMap<>();
            for (VisitLogInfo logInfo : visitLogs) {
                // Whole days from nowTime's date to the plan time, rounded down: 36 hours
                // gives 1, and -36 hours gives -2.
                int numDay = (int) Math.floor(millisBetween(nowTime, logInfo.planTime) / (24 * 3600 * 1000d));
                // calendar2 steps the plan time back numDay days and then one more; if that lands
                // on the same day of month as nowTime, numDay is raised by one. Only the day of
                // month is compared, not month or year.
                Date planData = DateUtil2.parseDate(nowTime);
                Date logData = DateUtil2.parseDateTimeToCalendar(logInfo.planTime).getTime();
                Calendar calendar1 = Calendar.getInstance(); // 当前日期
                calendar1.setTime(planData);
                Calendar calendar2 = Calendar.getInstance(); // 比较时间
                calendar2.setTime(logData);
                calendar2.add(Calendar.DAY_OF_MONTH, -numDay);
                calendar2.add(Calendar.DAY_OF_MONTH, -1); // 比较时间 - 一天
                boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
                        .get(Calendar.DAY_OF_MONTH);
                if (sameDay) {
                    numDay += 1;
                }
                logInfo.numDay = numDay;
                // mills counts from today's date, not from nowTime, to this log's plan time, so it
                // can differ from the span used for numDay.
                String now = DateUtil2.formatDate(new Date().getTime());
                logInfo.mills = millisBetween(now, logInfo.planTime);

                // Logs with the same numDay share one list, filled in sorted order.
                List<VisitLogInfo> dayCache = groupData.get(logInfo.numDay);
                if (dayCache == null) {
                    dayCache = new ArrayList<>();
                }
                dayCache.add(logInfo);
                // 循环计划，按天数进行分组
                groupData.put(logInfo.numDay, dayCache);
            }
            Set<Integer> numDays = groupData.keySet();
            for (int numDayTemp : numDays) {
                List<VisitLogInfo> visitLogList = groupData.get(numDayTemp);
                CustomVisitDetail groupTemp = new CustomVisitDetail();
                // A key exists only after a log was added under it, so every group has a first
                // log, which supplies the group's item name, mills and plan time.
                VisitLogInfo firstInfo = visitLogList.get(0);
                groupTemp.itemName = firstInfo.itemName;
                groupTemp.numDay = numDayTemp;
                groupTemp.visitLogList = visitLogList;
                groupTemp.numDayText = DateUtil2.describeDayOffset(numDayTemp);
                // 判断是否全部完成
                computeCompletion(visitLogList, groupTemp);
                groupTemp.mills = firstInfo.mills;
                groupTemp.planTime = firstInfo.getPlanTime();
                groups.add(groupTemp);
            }
        }
    }

    private void computeCompletion(List<VisitLogInfo> visitLogList, CustomVisitDetail groupTemp) {
        // completed is true only for a non-empty list whose logs are all finished; isTelCompleted
        // turns false as soon as any unfinished log has the type below. A null or empty list gives
        // completed false and isTelCompleted true.
        boolean isComplete = false;
        boolean isTelComplete = true;
        if (visitLogList != null && visitLogList.size() > 0) {
            isComplete = true;
            for (VisitLogInfo log : visitLogList) {
                // Once a log is unfinished, isComplete stays false, since the first branch needs
                // it already true.
                if (isComplete && log.isFinished()) {
                    isComplete = true;
                } else {
                    // 有一个未完成则任务未全部完成
                    isComplete = false;
                }
                // 电话随访类型
                if (log.planVisitType == 1028102L && !log.isFinished()) {
                    isTelComplete = false;
                }
            }
        }
        groupTemp.completed = isComplete;
        groupTemp.isTelCompleted = isTelComplete;
    }

    /**
     * start is parsed with parseDate and end with parseDateTimeToCalendar; the result is positive
     * when end is later, e.g. a 36-hour gap gives 129600000.
     */
    public long millisBetween(String start, String end) {
        Date planData = DateUtil2.parseDate(start);
        Date logData = DateUtil2.parseDateTimeToCalendar(end).getTime();
        return logData.getTime() - planData.getTime();
    }

    /**
     * 设置循迹任务日志信息
     */
    public void fillVisitLog(Dict dict, CustomVisitDetail customVisitDetail) {
        List<VisitLogInfo> visitLogList = customVisitDetail.visitLogList;
        // The new log takes its item name, plan time, day number and mills from the group and its
        // type, type name and description from the dict entry; the logged-in user becomes
        // planUser.
        VisitLogInfo newLog = new VisitLogInfo();
        newLog.itemName = customVisitDetail.itemName;
        newLog.desp = dict.remark;
        newLog.planTime = customVisitDetail.planTime;
        newLog.planVisitType = dict.dictId;
        newLog.planVisitTypeName = dict.dictName;
        newLog.planUser = ISATApplication.getLoginUserId();
        newLog.numDay = customVisitDetail.numDay;
        newLog.mills = customVisitDetail.mills;

        boolean inserted = false; // 是否被插入过
        // A group without a list gets a new one attached, so the group sees the added log.
        if (visitLogList == null) {
            visitLogList = new ArrayList<>();
            customVisitDetail.visitLogList = visitLogList;
        } else {
            // Every existing log with the same planVisitType is swapped in place for newLog, which
            // keeps the replaced log's logId; if none matches, newLog is appended at the end.
            for (int i = 0; i < visitLogList.size(); i++) {
                VisitLogInfo oldLog = visitLogList.get(i);
                if (oldLog.planVisitType == dict.dictId) {
                    visitLogList.remove(i);
                    newLog.logId = oldLog.logId;
                    visitLogList.add(i, newLog); // 用新的替换老的
                    inserted = true;
                }
            }
        }
        if (!inserted) {
            visitLogList.add(newLog);
        }
    }

    /**
     * 根据姓名搜索人员
     *
     * @param searchKey 搜索关键字
     * @return 搜索后的数据
     */
    public List<VisitUser> searchVisitUsers(String searchKey) {
        // Null is returned for an empty key or when no participants are cached; otherwise the
        // result may be empty.
        if (TextUtils.isEmpty(searchKey)) {
            return null;
        }
        if (visitUsers != null && visitUsers.size() > 0) {
            List<VisitUser> searchVisits = new ArrayList<>();
            for (VisitUser visitUser : visitUsers) {
                // Matching is a plain substring test on userObj.getDocName(), and add(0, …) puts
                // matches in reverse of the cached order.
                if (visitUser.userObj.getDocName().contains(searchKey)) {
                    searchVisits.add(0, visitUser);
                }
            }
            return searchVisits;
        }
        return null;
    }
}
