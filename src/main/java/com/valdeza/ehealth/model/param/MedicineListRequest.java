/*
 * Holds a familyId from the constructor, with startDate, endDate and pageSize bounding the
 * medicine list.
 */
package com.valdeza.ehealth.model.param;

public class MedicineListRequest {
    public String endDate;
    public int pageSize;
    public String startDate;
    public long familyId;

    public MedicineListRequest(long familyId) {
        this.familyId = familyId;
    }
}
