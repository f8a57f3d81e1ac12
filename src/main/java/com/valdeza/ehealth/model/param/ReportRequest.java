/*
 * Holds a familyId and int reportType, both set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class ReportRequest {
    public long familyId;
    public int reportType;

    public ReportRequest(long familyId, int reportType) {
        this.familyId = familyId;
        this.reportType = reportType;
    }
}
