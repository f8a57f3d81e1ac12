package com.valdeza.ehealth.model.entity.order;

import com.valdeza.ehealth.model.entity.EvaluatedInfo;

/**
 * One rated part of an order evaluation: EvaluatedInfo (evaType, evaTypeName, score) with a
 * constructor for a new rating.
 */
public class Eva extends EvaluatedInfo {

    public Eva(long evaType, long score) {
        this.evaType = evaType;
        this.score = score;
    }
}
