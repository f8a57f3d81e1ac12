/*
 * Holds familyId and userId from the constructor, with an optional date string assigned
 * afterwards.
 */
package com.valdeza.ehealth.model.param;

public class HealthDataListRequest {
    public String date;
    public long familyId;
    public long userId;

    public HealthDataListRequest(long familyId, long userId) {
        this.familyId = familyId;
        this.userId = userId;
    }
}
