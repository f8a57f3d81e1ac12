/*
 * Event carrying one HealthDiary in data beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.HealthDiary;

public class DiaryEditEvent extends BaseEvent {
    public HealthDiary data;
}
