/*
 * Carries SpecialService entries in dataList plus a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.org.SpecialService;
import java.util.List;

public class SpecialServiceListEvent extends BaseEvent {
    public List<SpecialService> dataList;
    public boolean end;
}
