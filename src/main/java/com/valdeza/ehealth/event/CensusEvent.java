/*
 * Event carrying a plain list of strings beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import java.util.List;

public class CensusEvent extends BaseEvent {
    public List<String> dataList;
}
