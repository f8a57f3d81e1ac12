/*
 * Event message carrying one TeamUpdateRequest in its request field.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.param.TeamUpdateRequest;

public class TeamInfoUpdateEvent extends BaseEvent {
    public TeamUpdateRequest request;
}
