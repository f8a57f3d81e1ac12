// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

/** A notification within a call; none are ever made here. */
public class ILVCallNotification {
    private final int notifId;
    private final String sender;

    ILVCallNotification(int notifId, String sender) {
        this.notifId = notifId;
        this.sender = sender;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getSender() {
        return sender;
    }
}
