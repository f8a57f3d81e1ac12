/*
 * Carries PreRegistBase entries in dataList, not PerRegistInfo.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.PreRegistBase;
import java.util.List;

public class PreRegistListEvent extends BaseEvent {
    public List<PreRegistBase> dataList;

    public PreRegistListEvent() {
    }

    /**
     * Passes eventType up to BaseEvent; the empty constructor keeps the default.
     */
    public PreRegistListEvent(int eventType) {
        super(eventType);
    }
}
