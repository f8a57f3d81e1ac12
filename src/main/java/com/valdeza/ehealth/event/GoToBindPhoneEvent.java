package com.valdeza.ehealth.event;

/**
 * Local (sticky) EventBus message asking the doctor home to open the phone binding page. Carries
 * nothing and does not extend BaseEvent.
 */
public class GoToBindPhoneEvent {
}
