package com.valdeza.ehealth.model.param;

public class VisitIdRequest {
    public long visitId;

    public VisitIdRequest(long visitId) {
        this.visitId = visitId;
    }
}
