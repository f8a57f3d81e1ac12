package com.valdeza.ehealth.model.param;

/**
 * One sport record of a person: type (e.g. 3001101 walk), duration in seconds, distance in metres,
 * the record date and the start time ("yyyy-MM-dd HH:mm:ss").
 */
public class SportAddRequest {
    public long familyId;
    public int sportType;
    public long lenSec;
    public long lenMetre;
    public String logDate;
    public String timeStart;

    public SportAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
