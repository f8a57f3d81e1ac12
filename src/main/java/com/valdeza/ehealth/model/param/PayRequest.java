/*
 * Writes the thirteen payment fields into a Parcel in a fixed order and rebuilds them through
 * CREATOR and the protected Parcel constructor, which reads back in that same order. Parcel
 * records no field names, so the two methods form one matched pair: a field added, moved or
 * retyped in one without the other misaligns every later read.
 */
package com.valdeza.ehealth.model.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of userConsume.mo (the payment of an order, sign or gift); Parcelable so it can be handed to the
 * pay page in a Bundle.
 */
public class PayRequest implements Parcelable {
    public long busiId;
    public long busiType;
    public String coupIds;
    public String desp;
    public long drId;
    public String money;
    public String moneyCoup;
    public String moneyRmb;
    public long orgId;
    public long servId;
    public long servType;
    public int tradeMode;
    public long userId;

    /**
     * Creates an empty request whose fields are assigned directly before it is sent or parcelled.
     */
    public PayRequest() {
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no special objects such as file descriptors, which is true
        // since only longs, ints and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as PayRequest(Parcel).
        dest.writeLong(this.busiId);
        dest.writeLong(this.busiType);
        // writeString accepts null, and readString then returns null, so unset string fields
        // survive the round trip as null.
        dest.writeString(this.coupIds);
        dest.writeString(this.desp);
        dest.writeLong(this.drId);
        dest.writeString(this.money);
        dest.writeString(this.moneyCoup);
        dest.writeString(this.moneyRmb);
        dest.writeLong(this.orgId);
        dest.writeLong(this.servId);
        dest.writeLong(this.servType);
        // tradeMode is the only int; reading it with readLong would consume 8 bytes and shift
        // userId.
        dest.writeInt(this.tradeMode);
        dest.writeLong(this.userId);
    }

    /**
     * Reads fields in the exact order and types writeToParcel wrote them; for example, busiId,
     * busiType, then coupIds must come first as long, long, string.
     */
    protected PayRequest(Parcel in) {
        this.busiId = in.readLong();
        this.busiType = in.readLong();
        this.coupIds = in.readString();
        this.desp = in.readString();
        this.drId = in.readLong();
        this.money = in.readString();
        this.moneyCoup = in.readString();
        this.moneyRmb = in.readString();
        this.orgId = in.readLong();
        this.servId = in.readLong();
        this.servType = in.readLong();
        this.tradeMode = in.readInt();
        this.userId = in.readLong();
    }

    /**
     * Android looks up this public static final field named CREATOR to rebuild a PayRequest from a
     * Parcel.
     */
    public static final Parcelable.Creator<PayRequest> CREATOR = new Parcelable.Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel source) {
            return new PayRequest(source);
        }

        @Override
        public PayRequest[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new PayRequest[size];
        }
    };
}
