/*
 * Account holder that lists one Fund entry per fund type.
 */
package com.valdeza.ehealth.model.entity.order;

import java.util.List;

/**
 * 用户账户（钱包），按资金类型列出金额
 */
public class Wallet {
    public List<Fund> funds;
}
