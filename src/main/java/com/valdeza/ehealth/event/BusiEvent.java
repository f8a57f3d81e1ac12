/*
 * Event carrying a Publisher and a long currentStatus value.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.Publisher;

public class BusiEvent extends BaseEvent {
    public Publisher publisher;
    public long currentStatus;
}
