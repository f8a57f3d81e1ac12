/*
 * Carries one News object in newsObj and no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.News;

public class NewsInfoEvent extends BaseEvent {
    public News newsObj;
}
