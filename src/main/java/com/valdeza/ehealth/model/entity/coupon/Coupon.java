/*
 * Carries one coupon's amounts, applicable merchant types, validity window and status, and copies
 * them through a Parcel. Two helpers cut the start and end times to at most their first ten
 * characters for display and return an empty string for null, so callers never receive null from
 * them.
 */
package com.valdeza.ehealth.model.entity.coupon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description: 优惠券信息
 */
public class Coupon implements Parcelable {

    /**
     * 优惠券ID
     */
    public long coupId;

    /**
     * 金额描述
     */
    public String moneyDesp;

    /**
     * 优惠券类型
     */
    public long coupType;

    /**
     * 优惠券类型描述
     */
    public String coupTypeName;

    /**
     * 商家ID
     */
    public long orgId;

    /**
     * 适用商家类型
     */
    public String busiTypes;

    /**
     * 适用商家类型描述
     */
    public String busiTypesName;

    /**
     * 金额
     */
    public int money;

    /**
     * 最小消费金额
     */
    public int moneyMin;

    /**
     * 使用跨度起始时间
     */
    public String useTimeStart;

    /**
     * 使用跨度结束时间
     */
    public String useTimeEnd;

    /**
     * 使用天数
     */
    public long useDays;

    /**
     * 状态
     */
    public long status;

    /**
     * 使用截止日期
     */
    public String useTime;

    public String getStartTime() {
        // A value longer than ten characters, such as a 19-character timestamp string, keeps only
        // its first 10; ten or fewer characters, including an empty value, are returned unchanged.
        if (useTimeStart == null) {
            return "";
        } else if (useTimeStart.length() > 10) {
            return useTimeStart.substring(0, 10);
        } else return useTimeStart;
    }

    public String getEndTIme() {
        // Same rule as getStartTime applied to useTimeEnd: null gives an empty string, longer
        // values are cut to ten characters.
        if (useTimeEnd == null) {
            return "";
        } else if (useTimeEnd.length() > 10) {
            return useTimeEnd.substring(0, 10);
        } else return useTimeEnd;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fourteen fields are written in this order, and the Parcel constructor reads them back in
        // the same order with matching types; money and moneyMin go as ints, the ids, types, days
        // and status as longs.
        dest.writeLong(this.coupId);
        dest.writeString(this.moneyDesp);
        dest.writeLong(this.coupType);
        dest.writeString(this.coupTypeName);
        dest.writeLong(this.orgId);
        dest.writeString(this.busiTypes);
        dest.writeString(this.busiTypesName);
        dest.writeInt(this.money);
        dest.writeInt(this.moneyMin);
        dest.writeString(this.useTimeStart);
        dest.writeString(this.useTimeEnd);
        dest.writeLong(this.useDays);
        dest.writeLong(this.status);
        dest.writeString(this.useTime);
    }

    public Coupon() {
    }

    protected Coupon(Parcel in) {
        this.coupId = in.readLong();
        this.moneyDesp = in.readString();
        this.coupType = in.readLong();
        this.coupTypeName = in.readString();
        this.orgId = in.readLong();
        this.busiTypes = in.readString();
        this.busiTypesName = in.readString();
        this.money = in.readInt();
        this.moneyMin = in.readInt();
        this.useTimeStart = in.readString();
        this.useTimeEnd = in.readString();
        this.useDays = in.readLong();
        this.status = in.readLong();
        this.useTime = in.readString();
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
