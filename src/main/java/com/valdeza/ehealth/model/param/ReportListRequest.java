/*
 * Holds the addUser and familyId that select a report list.
 */
package com.valdeza.ehealth.model.param;

public class ReportListRequest {
    public long addUser;
    public long familyId;
}
