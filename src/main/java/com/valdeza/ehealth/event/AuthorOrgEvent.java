/*
 * Event carrying one AuthorInfo, one OrgInfo and a long isFav value beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.OrgInfo;

public class AuthorOrgEvent extends BaseEvent {
    public AuthorInfo authorObj;
    public OrgInfo orgObj;
    public long isFav;

}
