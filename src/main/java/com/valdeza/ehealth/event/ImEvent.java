package com.valdeza.ehealth.event;

/**
 * Local EventBus message carrying a chat action code in type. Does not extend BaseEvent.
 */
public class ImEvent {
    public int type;

    public ImEvent(int type) {
        this.type = type;
    }
}
