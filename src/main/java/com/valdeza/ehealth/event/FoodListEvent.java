/*
 * Carries Food entries in dataList with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.Food;
import java.util.List;

public class FoodListEvent extends BaseEvent {
    public List<Food> dataList;
    public boolean end;

    public FoodListEvent() {
    }

    /**
     * Hands eventType to BaseEvent; the no-argument form keeps BaseEvent's default.
     */
    public FoodListEvent(int eventType) {
        super(eventType);
    }
}
