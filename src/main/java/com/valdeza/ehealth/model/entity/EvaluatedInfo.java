package com.valdeza.ehealth.model.entity;

/**
 * Holds one evaluation detail: a type id, its name and a score.
 */
public class EvaluatedInfo {
    public long evaType;
    public String evaTypeName;
    public float score;
}
