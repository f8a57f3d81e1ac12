// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

/** What an incoming call carries; none ever come in here. */
public class ILVIncomingNotification {
    private final String sender;
    private final String sponsorId;
    private final String notifDesc;

    ILVIncomingNotification(String sender, String sponsorId, String notifDesc) {
        this.sender = sender;
        this.sponsorId = sponsorId;
        this.notifDesc = notifDesc;
    }

    public String getSender() {
        return sender;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getNotifDesc() {
        return notifDesc;
    }
}
