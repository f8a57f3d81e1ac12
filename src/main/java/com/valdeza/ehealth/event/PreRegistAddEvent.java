/*
 * Carries one PerRegistInfo in perRegistObj, same shape as PreRegistDetailEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.PerRegistInfo;

public class PreRegistAddEvent extends BaseEvent {
    public PerRegistInfo perRegistObj;
}
