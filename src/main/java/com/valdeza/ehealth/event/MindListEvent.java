/*
 * Carries PerMindInfo entries in dataList with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.PerMindInfo;
import java.util.List;

public class MindListEvent extends BaseEvent {
    public List<PerMindInfo> dataList;
    public boolean end;
}
