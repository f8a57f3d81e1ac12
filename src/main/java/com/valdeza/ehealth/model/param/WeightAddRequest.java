package com.valdeza.ehealth.model.param;

public class WeightAddRequest {
    public String timeTest;
    public float weight;
    public long familyId;

    public WeightAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
