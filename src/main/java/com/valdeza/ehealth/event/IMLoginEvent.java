/*
 * Declares nothing beyond BaseEvent; only its class is added.
 */
package com.valdeza.ehealth.event;

public class IMLoginEvent extends BaseEvent {
}
