/*
 * Represents one scheduled or executed follow-up visit, either loaded as is or built from a
 * TempDetail by offsetting a start date by that template's numDay. As a BaseItem it reports
 * finished when an executing user is set and overdue when mills is negative, and instances sort by
 * their parsed planTime.
 */
package com.valdeza.ehealth.model.entity.followup;

import android.support.annotation.NonNull;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;

/**
 * 访问人计划实例
 */

public class VisitLogInfo implements BaseItem, Comparable<VisitLogInfo> {

    // 日志编号
    public long logId;

    // 随访计划名称
    public String itemName;

    // 描述
    public String desp;

    // 计划执行时间
    public String planTime;

    /**
     * Keeps the first 10 characters. A null value, or one of fewer than 10 characters, yields ""
     * rather than the value.
     */
    public String getPlanTime() {
        if (planTime != null && planTime.length() >= 10) {
            return planTime.substring(0, 10);
        } else {
            return "";
        }
    }

    // 计划执行用户
    public long planUser;

    // 实际执行时间
    public String exeTime;

    // 实际执行用户
    public long exeUser;

    public long mills;

    public int numDay;

    // 计划随访类型
    public long planVisitType;

    // 计划随访类型名称
    public String planVisitTypeName;

    // 实际随访类型
    public long exeVisitType;

    // 实际随访类型名称
    public String exeVisitTypeName;

    public VisitLogInfo() {
    }

    public VisitLogInfo(TempDetail tempDetail, String startLogTime){
        this.itemName = tempDetail.itemName;
        this.desp = tempDetail.desp;
        // The plan date is the start date plus numDay days. Calendar.add rolls across month and
        // year ends, and a negative numDay moves earlier; for example, the 30th of a 30-day month
        // plus 3 days gives the 3rd of the next month.
        Calendar calendar = DateUtil2.parseDateToCalendar(startLogTime);
        calendar.add(Calendar.DAY_OF_MONTH, tempDetail.numDay);
        this.planTime = DateUtil2.formatDate(calendar.getTimeInMillis());
        this.planVisitType = tempDetail.visitType;
        this.planVisitTypeName = tempDetail.visitTypeName;
        // The plan is attributed to the currently logged-in user.
        this.planUser = ISATApplication.getLoginUserId();
    }

    @Override
    public String getDesp() {
        return desp;
    }

    @Override
    public String getTypeName() {
        return planVisitTypeName;
    }

    @Override
    public boolean isFinished() {
        // Any non-zero exeUser counts as finished, and 0 counts as not done.
        return exeUser != 0;
    }

    @Override
    public boolean isOutOfDate() {
        return mills < 0;
    }

    @Override
    public int compareTo(@NonNull VisitLogInfo o) {
        return DateUtil2.parseDateTimeToCalendar(planTime).getTime().compareTo(DateUtil2.parseDateTimeToCalendar(o.planTime).getTime());
    }
}
