/*
 * Order record that extends DoctorDetail with the order id, user, price, booking day and slot,
 * work time, hospital, names, phone, creation time and status. It parcels by writing the
 * DoctorDetail part first through super and then its own fields, and the Parcel constructor reads
 * them back in the same two steps.
 */
package com.valdeza.ehealth.model.entity.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;

/**
 * 预约订单实体类
 */

public class AppointOrderItem  extends DoctorDetail implements Parcelable{
    public long orderid;//订单号
    public long userid;

    public String subscribeName;
    public String price;
    public String subscribe_day;//预约时间
    public String docName;//医生名称
    public String hospital;//医院
    public int subscribe_am;

    public String subscribe_work_time;//工作时间
    public String createTime;//创建时间
    public int status;//订单状态
    public String phone;//手机号

    public AppointOrderItem() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because super(in) in the constructor consumes the parent's fields
        // before the order fields are read.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.orderid);
        dest.writeLong(this.userid);
        // The field order here differs from the declaration order and must be mirrored exactly in
        // the constructor.
        dest.writeString(this.price);
        dest.writeString(this.subscribe_day);
        dest.writeInt(this.subscribe_am);
        dest.writeString(this.subscribe_work_time);
        dest.writeString(this.hospital);
        dest.writeString(this.subscribeName);
        dest.writeString(this.phone);
        dest.writeString(this.docName);
        dest.writeString(this.createTime);
        dest.writeInt(this.status);
    }

    protected AppointOrderItem(Parcel in) {
        super(in);
        this.orderid = in.readLong();
        this.userid = in.readLong();
        this.price = in.readString();
        this.subscribe_day = in.readString();
        this.subscribe_am = in.readInt();
        this.subscribe_work_time = in.readString();
        this.hospital = in.readString();
        this.subscribeName = in.readString();
        this.phone = in.readString();
        this.docName = in.readString();
        this.createTime = in.readString();
        this.status = in.readInt();
    }

    /**
     * Rebuilds the full AppointOrderItem, so the parent fields and order fields come back
     * together.
     */
    public static final Creator<AppointOrderItem> CREATOR = new Creator<AppointOrderItem>() {
        @Override
        public AppointOrderItem createFromParcel(Parcel source) {
            return new AppointOrderItem(source);
        }

        @Override
        public AppointOrderItem[] newArray(int size) {
            return new AppointOrderItem[size];
        }
    };
}
