/*
 * Declares no fields; only BaseEvent's inherited state goes with it.
 */
package com.valdeza.ehealth.event;

public class SignItemDelEvent extends BaseEvent {
}
