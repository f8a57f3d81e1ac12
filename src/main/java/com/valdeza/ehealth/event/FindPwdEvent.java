/*
 * Declares no fields, so only BaseEvent's inherited state travels with it.
 */
package com.valdeza.ehealth.event;

public class FindPwdEvent extends BaseEvent {
}
