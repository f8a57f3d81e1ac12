/*
 * Carries one long authorId, the same shape as DoctorBindEvent.
 */
package com.valdeza.ehealth.event;

public class GuideAuthorGetEvent extends BaseEvent {
    public long authorId;
}
