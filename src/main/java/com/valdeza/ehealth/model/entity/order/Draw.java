/*
 * Holds a Parcelable tip that is sent to userTo for one business item, named by busiId, busiType
 * and busiSubType. There is no no-arg constructor, so an instance comes either from the
 * five-argument constructor or from CREATOR reading a Parcel.
 */
package com.valdeza.ehealth.model.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打赏（送心意）：给某个业务（订单、预约）的接收人送一种心意
 */
public class Draw implements Parcelable {
    public long userTo;//接收人
    public long drawType;//心意类型（字典值）
    public long busiId;//业务ID
    public long busiSubType;//业务子类型，如 1000103102、1000111102
    public long busiType;//业务类型，如 1000106 订单、1000111 预约
    public String drawTypeName;//心意类型名称
    public long num;//数量

    /**
     * drawTypeName and num are not parameters here. They stay null and 0 until they are assigned.
     */
    public Draw(long userTo, long drawType, long busiId, long busiSubType, long busiType) {
        this.userTo = userTo;
        this.drawType = drawType;
        this.busiId = busiId;
        this.busiSubType = busiSubType;
        this.busiType = busiType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userTo);
        dest.writeLong(this.drawType);
        dest.writeLong(this.busiId);
        dest.writeLong(this.busiSubType);
        dest.writeLong(this.busiType);
        // The string is written between two blocks of longs. The Parcel constructor reads it in
        // the same slot.
        dest.writeString(this.drawTypeName);
        dest.writeLong(this.num);
    }

    /**
     * Reads fields in the order writeToParcel writes them. Changing one side alone shifts
     * drawTypeName and num.
     */
    protected Draw(Parcel in) {
        this.userTo = in.readLong();
        this.drawType = in.readLong();
        this.busiId = in.readLong();
        this.busiSubType = in.readLong();
        this.busiType = in.readLong();
        this.drawTypeName = in.readString();
        this.num = in.readLong();
    }

    public static final Parcelable.Creator<Draw> CREATOR = new Parcelable.Creator<Draw>() {
        @Override
        public Draw createFromParcel(Parcel source) {
            return new Draw(source);
        }

        @Override
        public Draw[] newArray(int size) {
            return new Draw[size];
        }
    };
}
