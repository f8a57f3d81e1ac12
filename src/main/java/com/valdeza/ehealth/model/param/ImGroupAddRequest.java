/*
 * Holds the groupName, faceImg and groupType of a new group.
 */
package com.valdeza.ehealth.model.param;

public class ImGroupAddRequest {
    public String faceImg;
    public String groupName;
    public long groupType;
}
