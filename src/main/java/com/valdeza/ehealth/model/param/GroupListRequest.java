/*
 * Holds only the groupType of the groups to list.
 */
package com.valdeza.ehealth.model.param;

public class GroupListRequest {
    public long groupType;
}
