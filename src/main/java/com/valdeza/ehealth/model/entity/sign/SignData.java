package com.valdeza.ehealth.model.entity.sign;

/**
 * 签约数量
 */

public class SignData {

    /**
     * Count paired with the status code it belongs to.
     */
    public int num;//数量
    public int status;//状态
}
