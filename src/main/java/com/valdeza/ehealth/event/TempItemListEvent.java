/*
 * Event message carrying a list of TempDetail entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.followup.TempDetail;
import java.util.List;

public class TempItemListEvent extends BaseEvent {
    public List<TempDetail> dataList;
}
