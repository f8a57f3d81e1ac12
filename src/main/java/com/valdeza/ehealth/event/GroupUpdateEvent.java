/*
 * Carries one Group in imGroupObj and no other fields of its own.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.im.Group;

public class GroupUpdateEvent extends BaseEvent {
    public Group imGroupObj;
}
