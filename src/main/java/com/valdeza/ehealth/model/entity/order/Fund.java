package com.valdeza.ehealth.model.entity.order;

/**
 * 账户资金：一种资金类型（如 8103100 余额）下的金额
 */
public class Fund {
    public int fundType;//资金类型
    public float money;//金额
}
