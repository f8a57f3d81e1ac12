/*
 * Holds a familyId, logDate and pageNum for a page of food logs.
 */
package com.valdeza.ehealth.model.param;

public class FoodListRequest {
    public long familyId;
    public String logDate;
    public int pageNum;
}
