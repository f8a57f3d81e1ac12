/*
 * Maps appointment order status codes to display text, color resources and yes/no state checks,
 * and formats an order's booked time slot. Every method is static and keeps no state, so callers
 * can use them from any list or detail view.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;

/**
 * 预约/订单状态共用工具
 * status: 0=未确认, 1=已预约, 2=已完成, 3=已过期, 4=已取消, 5=未支付
 */
public class AppointmentStatusHelper
{
    public static String formatSubscribeTime(AppointOrderItem item)
    {
        // Builds the day, two spaces, a half-day label, then the work time; subscribe_am equal to
        // 1 selects the 下午 label and any other value selects 上午.
        StringBuilder sbTime = new StringBuilder();
        sbTime.append(item.subscribe_day)
                .append("  ")
                .append(item.subscribe_am == 1 ? "下午" : "上午")
                .append(item.subscribe_work_time);
        return sbTime.toString();
    }

    /**
     * Codes outside 0..5 fall back to the unconfirmed text, the same as status 0.
     */
    public static int getStatusTextRes(int status)
    {
        if (status == 0) return R.string.unconfirm;
        if (status == 1) return R.string.appointed;
        if (status == 2) return R.string.complete;
        if (status == 3) return R.string.dated;
        if (status == 4) return R.string.canceled;
        if (status == 5) return R.string.unpay;
        return R.string.unconfirm;
    }

    /**
     * Codes 0 and 5 (unconfirmed, unpaid) and any unknown code get red, 1 gets the primary color,
     * and 2 to 4 (completed, expired, cancelled) get gray.
     */
    public static int getStatusColorRes(int status)
    {
        if (status == 0 || status == 5) return R.color.red;
        if (status == 1) return R.color.colorPrimary;
        if (status == 2 || status == 3 || status == 4) return R.color.gray_text;
        return R.color.red;
    }

    /**
     * Unconfirmed, appointed and completed count as active; expired, cancelled, unpaid and unknown
     * codes do not.
     */
    public static boolean isActiveStatus(int status)
    {
        return status == 0 || status == 1 || status == 2;
    }

    public static boolean isUnconfirmedStatus(int status)
    {
        return status == 0;
    }

    public static boolean isAppointedStatus(int status)
    {
        return status == 1;
    }

    public static boolean isCompleteStatus(int status)
    {
        return status == 2;
    }
}
