/*
 * Event message carrying a Temp list together with an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.followup.Temp;
import java.util.List;

public class TempListEvent extends BaseEvent {
    public List<Temp> dataList;
    public boolean end;
}
