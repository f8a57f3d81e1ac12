/*
 * Carries Record entries in records together with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.Record;
import java.util.List;

public class RecordListEvent extends BaseEvent {
    public boolean end;
    public List<Record> records;
}
