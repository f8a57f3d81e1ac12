/*
 * Carries one PerRegistInfo in perRegistObj, like PreRegistAddEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.PerRegistInfo;

public class PreRegistDetailEvent extends BaseEvent {
    public PerRegistInfo perRegistObj;
}
