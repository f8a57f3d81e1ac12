/*
 * Carries one OrgGroup, held in the field named deptObj.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.org.OrgGroup;

public class OrgGroupEvent extends BaseEvent {
    public OrgGroup deptObj;
}
