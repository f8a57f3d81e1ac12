/*
 * Carries HealthDiary entries in dataList plus an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.HealthDiary;
import java.util.List;

public class HealthDiaryListEvent extends BaseEvent {
    public List<HealthDiary> dataList;
    public boolean end;

    public HealthDiaryListEvent() {
    }

    /**
     * Forwards eventType to BaseEvent's constructor; the no-argument constructor sets nothing
     * here.
     */
    public HealthDiaryListEvent(int eventType) {
        super(eventType);
    }
}
