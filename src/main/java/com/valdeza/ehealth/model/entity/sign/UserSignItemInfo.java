/*
 * Pairs a SignItemInfo with a SignInfo as plain data, with no behaviour.
 */
package com.valdeza.ehealth.model.entity.sign;

/**
 * 服务项执行记录
 */

public class UserSignItemInfo {

    public SignItemInfo signItemObj;//服务执行项
    public SignInfo basSignObj;//签约信息


}
