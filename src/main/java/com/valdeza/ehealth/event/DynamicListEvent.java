/*
 * Carries DynamicData entries in dataList plus a boolean end flag beside them.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.DynamicData;
import java.util.List;

public class DynamicListEvent extends BaseEvent {
    public List<DynamicData> dataList;
    public boolean end;
}
