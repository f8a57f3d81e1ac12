package com.valdeza.ehealth.event;

import android.graphics.Bitmap;

/**
 * Answer of signImgCommit.mo (orgId, servId, price, servName, teamName, payDeadline of the order to
 * pay) and, with eventType 1, the local message carrying a fresh signature (signatureBitmap, svg).
 */
public class SignatureEvent extends BaseEvent {
    public long orgId;
    public long servId;
    public String price;
    public String servName;
    public String teamName;
    public String payDeadline;
    /** Local only (set by the signature page); transient so Gson never maps a Bitmap. */
    public transient Bitmap signatureBitmap;
    public String svg;

    public SignatureEvent() {
    }

    public SignatureEvent(int eventType) {
        super(eventType);
    }
}
