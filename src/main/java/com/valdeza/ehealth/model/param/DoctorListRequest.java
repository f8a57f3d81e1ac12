/*
 * Holds a paged doctor-list filter by dept, disease, name, org, regCode, serviceType and type,
 * plus sortType for ordering.
 */
package com.valdeza.ehealth.model.param;

public class DoctorListRequest {
    public long deptId;
    public long diseaseId;
    public String drName;
    public long orgId;
    public int pageNum;
    public int pageSize;
    public long regCode;
    public long serviceType;
    public int sortType;
    public long type;
}
