/*
 * Carries one SignOpRequest in request and nothing else.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.param.SignOpRequest;

public class SignOpEvent extends BaseEvent {
    public SignOpRequest request;
}
