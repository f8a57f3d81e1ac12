/*
 * Holds one health diary entry: consult details, doctor name, medication, images, publish time and
 * isPublic; only familyId is set by the constructor.
 */
package com.valdeza.ehealth.model.param;

import java.util.ArrayList;

public class HealthDiaryAddRequest {
    public long addUser;
    public long busiType;
    public long consultType;
    public String consultTypeName;
    public String content;
    public String drName;
    public ArrayList<String> imgList;
    public long isPublic;
    public String medicaRecord;
    public String medication;
    /**
     * numImg is a separate int; nothing here derives it from imgList, so the caller keeps the two
     * consistent.
     */
    public int numImg;
    public String timePublish;
    public long familyId;

    public HealthDiaryAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
