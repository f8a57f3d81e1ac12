/*
 * Request parameters holding a single account string, null until assigned.
 */
package com.valdeza.ehealth.model.param;

public class UserAccountCheckRequest {
    public String account;
}
