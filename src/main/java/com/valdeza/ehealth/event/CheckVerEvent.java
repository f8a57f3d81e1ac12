/*
 * Event carrying one CheckVerRespData object beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.CheckVerRespData;

public class CheckVerEvent extends BaseEvent {
    public CheckVerRespData verObj;
}
