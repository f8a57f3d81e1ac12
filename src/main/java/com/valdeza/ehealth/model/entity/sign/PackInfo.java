/*
 * Describes one package by id, level and content, with its price held both as a float and as text.
 * It parcels the package and orders packages by level so lists of them can be sorted.
 */
package com.valdeza.ehealth.model.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * 服务包内容
 */

public class PackInfo implements Parcelable, Comparable<PackInfo> {
    public long packId;//服务包ID
    public String packName;//服务包名称
    public long packLev;//套餐等级
    public String content;//套餐内容
    public float price;//套餐价格
    public String ptName;//适用人群
    public String packPrice;//套餐价格文本

    @Override
    public String toString() {
        return "PackInfo{" +
                "packId=" + packId +
                ", packName='" + packName + '\'' +
                ", packLev=" + packLev +
                ", content='" + content + '\'' +
                ", price=" + price +
                ", ptName='" + ptName + '\'' +
                ", packPrice='" + packPrice + '\'' +
                '}';
    }

    /**
     * Compares the long levels directly, because subtracting them and casting to int could
     * overflow. Levels 3 and 1 return 1. Equal levels return 0 whatever the price or id, so a
     * stable sort keeps such entries in their incoming order.
     */
    @Override
    public int compareTo(@NonNull PackInfo another) {
        return (this.packLev > another.packLev) ? 1 : ((this.packLev < another.packLev) ? -1 : 0);
    }

    public PackInfo() {
    }

    /**
     * The constructor reads these seven values in this exact order. price travels as a float, and
     * packPrice travels separately as text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.packId);
        dest.writeString(this.packName);
        dest.writeLong(this.packLev);
        dest.writeString(this.content);
        dest.writeFloat(this.price);
        dest.writeString(this.ptName);
        dest.writeString(this.packPrice);
    }

    protected PackInfo(Parcel in) {
        this.packId = in.readLong();
        this.packName = in.readString();
        this.packLev = in.readLong();
        this.content = in.readString();
        this.price = in.readFloat();
        this.ptName = in.readString();
        this.packPrice = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PackInfo> CREATOR = new Parcelable.Creator<PackInfo>() {
        @Override
        public PackInfo createFromParcel(Parcel source) {
            return new PackInfo(source);
        }

        @Override
        public PackInfo[] newArray(int size) {
            return new PackInfo[size];
        }
    };
}
