/*
 * Carries one ReportInfo, held in the field named perReportObj.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.ReportInfo;

public class ReportEvent extends BaseEvent {
    public ReportInfo perReportObj;
}
