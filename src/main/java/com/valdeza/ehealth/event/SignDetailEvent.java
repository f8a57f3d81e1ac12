/*
 * Carries one SignInfo in signObj and no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.SignInfo;

public class SignDetailEvent extends BaseEvent {
    public SignInfo signObj;
}
