/*
 * Carries one Sport in sportObj and no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.Sport;

public class SportAddEvent extends BaseEvent {
    public Sport sportObj;
}
