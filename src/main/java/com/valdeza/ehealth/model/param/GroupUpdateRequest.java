/*
 * Holds a groupId with its new groupName, notice and faceImg.
 */
package com.valdeza.ehealth.model.param;

public class GroupUpdateRequest {
    public String faceImg;
    public String groupId;
    public String groupName;
    public String notice;
}
