/*
 * Event carrying a long cptId beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

public class ComplaintEvent extends BaseEvent {
        public long cptId;
}
