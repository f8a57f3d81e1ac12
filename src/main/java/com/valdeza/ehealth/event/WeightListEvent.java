/*
 * Event message carrying a list of Weight records in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.Weight;
import java.util.List;

public class WeightListEvent extends BaseEvent {
    public List<Weight> dataList;
}
