/*
 * Marker event with only BaseEvent's fields and no payload of its own.
 */
package com.valdeza.ehealth.event;

public class ApplyOpEvent extends BaseEvent  {

}
