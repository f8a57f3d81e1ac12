/*
 * Holds a familyId with dateStart and dateEnd strings bounding the mood list.
 */
package com.valdeza.ehealth.model.param;

public class MoodListRequest {
    public String dateEnd;
    public String dateStart;
    public long familyId;
}
