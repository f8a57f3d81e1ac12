/*
 * Event carrying a list of NomalConversation entries beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.tim.NomalConversation;

import java.util.List;

public class ConversationListEvent extends BaseEvent {
    public List<NomalConversation> dataList;
}
