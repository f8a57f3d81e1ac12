/*
 * A calendar entry with a type code, date and text strings and an untyped payload. Its natural
 * order groups entries by kind: ITEM_PLAN_ITEM entries come first and ITEM_PLAN entries last. In
 * between, entries whose payload is a MedicineInfo precede the rest, and within a group later
 * dates come first.
 */
package com.valdeza.ehealth.model.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;

public class CalendarItem implements Comparable<CalendarItem>{
    public String date;
    public String text;

    /**
     * compareTo only checks whether this payload is a MedicineInfo; any other payload type ranks
     * the same.
     */
    public Object item;

    public static final int ITEM_BLANK = 1; //空出几天的占位
    public static final int ITEM_MANAGER = 2; //管理健康按钮
    public static final int ITEM_MEDICAL_TIP = 3; //检查提醒
    public static final int ITEM_MEDICAL_LOG = 4; //用药历史
    public static final int ITEM_DIARY = 5; //诊室日记
    public static final int ITEM_EMPTY = 6; //空白
    public static final int ITEM_BLOOD_PRESSURE = 7; //血压
    public static final int ITEM_BLOOD_SUGAR = 8; //血糖
    public static final int ITEM_WEIGHT = 9; //体重
    public static final int ITEM_MOTION = 10; //运动
    public static final int ITEM_SPORT = 11;
    public static final int ITEM_FOOD = 12; //饮食
    public static final int ITEM_RECORD = 13; //记录
    public static final int ITEM_PLAN_ITEM = 14; //健康计划记录
    public static final int ITEM_PLAN = 15; //健康计划

    public int type;

    public CalendarItem(int type) {
        this.type = type;
    }

    /**
     * The checks run in order, so an ITEM_PLAN against an ITEM_PLAN_ITEM returns 1 at the first
     * test. Dates compare o against this, which reverses them: if this is dated the 1st and o the
     * 3rd, the result is positive and this sorts after o. An empty date on either side ranks the
     * pair equal.
     */
    @Override
    public int compareTo(@NonNull CalendarItem o) {
        if (this.type == ITEM_PLAN && o.type != ITEM_PLAN) {
            return 1;
        }else if (this.type != ITEM_PLAN && o.type == ITEM_PLAN) {
            return  -1;
        }else if (this.type == ITEM_PLAN_ITEM && o.type != ITEM_PLAN_ITEM) {
            return  -1;
        }else if (this.type != ITEM_PLAN_ITEM && o.type == ITEM_PLAN_ITEM) {
            return  1;
        }else if (this.item instanceof MedicineInfo && !(o.item instanceof MedicineInfo)) {
            return  -1;
        }else if (!(this.item instanceof MedicineInfo) && o.item instanceof MedicineInfo) {
            return  1;
        }

        if (TextUtils.isEmpty(this.date) || TextUtils.isEmpty(o.date))return 0;
        Calendar c = DateUtil2.parseDateTimeToCalendar(o.date);
        return c.compareTo(DateUtil2.parseDateTimeToCalendar(this.date));
    }
}
