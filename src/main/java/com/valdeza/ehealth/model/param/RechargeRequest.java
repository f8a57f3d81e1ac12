/*
 * Holds a recharge money string, tradeMode and desp.
 */
package com.valdeza.ehealth.model.param;

public class RechargeRequest {
    public String desp;
    public String money;
    public int tradeMode;
}
