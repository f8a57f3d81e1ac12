/*
 * Carries three long ids, drawId, evaId and servId, and no other fields.
 */
package com.valdeza.ehealth.event;

public class EvaEvent extends BaseEvent {
    public long drawId;
    public long evaId;
    public long servId;
}
