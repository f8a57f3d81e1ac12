/*
 * One step of a follow-up template, shown as a BaseItem and ordered by numDay. Its finished and
 * overdue flags are always false.
 */
package com.valdeza.ehealth.model.entity.followup;

import android.support.annotation.NonNull;

public class TempDetail implements BaseItem, Comparable<TempDetail> {

    // 模板ID
    public long tempId;

    // 计划名称
    public String itemName;

    // 随访计划ID
    public long itemId;

    // 排序号
    public long itemIndex;

    // 延后天数
    public int numDay;

    // 描述
    public String desp;

    // 随访类型
    public long visitType;

    // 随访类型名称
    public String visitTypeName;

    // 状态
    public long status = 1;

    @Override
    public int compareTo(@NonNull TempDetail o) {
        // Sorts in ascending order of numDay, so 3 comes before 7. It compares instead of
        // subtracting, so extreme numDay values cannot overflow.
        if (o.numDay > numDay) {
            return -1;
        } else if(o.numDay < numDay) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getDesp() {
        return desp;
    }

    @Override
    public String getTypeName() {
        return visitTypeName;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isOutOfDate() {
        return false;
    }
}
