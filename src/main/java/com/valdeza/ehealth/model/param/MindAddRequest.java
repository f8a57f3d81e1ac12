/*
 * Holds a mind entry for a doctor and org: mindType, mindMoney string, mindDesp and timeCommit.
 */
package com.valdeza.ehealth.model.param;

public class MindAddRequest {
    public long drId;
    public String mindDesp;
    public String mindMoney;
    public long mindType;
    public long orgId;
    public String timeCommit;
}
