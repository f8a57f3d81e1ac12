/*
 * Standalone event, not a BaseEvent, holding the OrgInfo given to its constructor.
 */
package com.valdeza.ehealth.event;

public class OrgSwitchEvent {
    public com.valdeza.ehealth.model.entity.news.OrgInfo orgInfo;

    public OrgSwitchEvent(com.valdeza.ehealth.model.entity.news.OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }
}
