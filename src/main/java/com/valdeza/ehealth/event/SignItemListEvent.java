/*
 * Carries DateSignItem entries in dataList, not UserSignItemInfo.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.DateSignItem;
import java.util.List;

public class SignItemListEvent extends BaseEvent {
    public List<DateSignItem> dataList;

    public SignItemListEvent() {
    }

    /**
     * Forwards eventType to BaseEvent; the other constructor leaves the default.
     */
    public SignItemListEvent(int eventType) {
        super(eventType);
    }
}
