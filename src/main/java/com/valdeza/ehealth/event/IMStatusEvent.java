package com.valdeza.ehealth.event;

/**
 * Local EventBus message: the IM login was forced offline. Carries nothing and does not extend
 * BaseEvent.
 */
public class IMStatusEvent {
}
