/*
 * Carries MedicineInfo entries in dataList, with no end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.MedicineInfo;
import java.util.List;

public class MedicineListEvent extends BaseEvent {
    public List<MedicineInfo> dataList;

    public MedicineListEvent() {
    }

    /**
     * Passes eventType to BaseEvent; without it, BaseEvent's default applies.
     */
    public MedicineListEvent(int eventType) {
        super(eventType);
    }
}
