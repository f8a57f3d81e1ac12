/*
 * Carries one Relation in imRelationObj and a long relId beside it.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.im.Relation;

public class RelationInfoEvent extends BaseEvent {
    public Relation imRelationObj;
    public long relId;
}
