/*
 * Carries one EvaDetail object in evaObj on top of BaseEvent's state.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.EvaDetail;

public class EvaDetailEvent extends BaseEvent {
    public EvaDetail evaObj;
}
