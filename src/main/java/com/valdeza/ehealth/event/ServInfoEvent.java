/*
 * Carries one SpecialService in servObj, a list of Evaluated entries in evaList and an int
 * evaTotal.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Evaluated;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import java.util.List;

public class ServInfoEvent extends BaseEvent {
    public List<Evaluated> evaList;
    public int evaTotal;
    public SpecialService servObj;
}
