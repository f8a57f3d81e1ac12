/*
 * Carries keys, a list of strings, and nothing else of its own.
 */
package com.valdeza.ehealth.event;

import java.util.List;

public class HotKeysEvent extends BaseEvent {
    public List<String> keys;
}
