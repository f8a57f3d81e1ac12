/*
 * Holds one food log: content, eatType, images, logDate and logTime; only familyId is set by the
 * constructor.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class FoodAddRequest {
    public String content;
    public long eatType;
    public List<String> imgList;
    public String logDate;
    public String logTime;
    public long familyId;

    public FoodAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
