/*
 * Holds only the deptId whose org groups are asked for.
 */
package com.valdeza.ehealth.model.param;

public class OrgGroupRequest {
    public long deptId;
}
