/*
 * Holds a single notice text.
 */
package com.valdeza.ehealth.model.param;

public class NoticeRequest {
    public String notice;
}
