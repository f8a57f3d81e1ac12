/*
 * Common read view shared by TempDetail and VisitLogInfo items.
 */
package com.valdeza.ehealth.model.entity.followup;

/**
 * 随访日志
 */

public interface BaseItem {

    String getDesp();

    String getTypeName();

    boolean isFinished();

    boolean isOutOfDate();

}
