/*
 * Holds a code with its key and phone for a code check.
 */
package com.valdeza.ehealth.model.param;

public class CodeCheckRequest {
    public String code;
    public String key;
    public String phone;
}
