package com.valdeza.ehealth.model.entity.followup;

import java.util.List;

/**
 * Groups VisitLogInfo entries under one item name, with numDay, its text, millis, plan time and
 * completion flags.
 */
public class CustomVisitDetail {

    public int numDay = -2147483647;

    public String numDayText;

    public long mills;

    public String itemName;

    // 日志完成情况/都已完成
    public boolean completed;

    public String planTime;

    public List<VisitLogInfo> visitLogList;

    public boolean isTelCompleted = true;
}
