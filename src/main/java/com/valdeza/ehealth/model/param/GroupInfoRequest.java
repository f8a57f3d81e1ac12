/*
 * Holds only the groupId string whose info is asked for.
 */
package com.valdeza.ehealth.model.param;

public class GroupInfoRequest {
    public String groupId;
}
