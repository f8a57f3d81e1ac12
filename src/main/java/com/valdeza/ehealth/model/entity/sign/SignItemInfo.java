/*
 * Holds one service item's details and parcels them: planned and executing doctor, times,
 * statuses, a sort index and a list of image strings. Planned and executed values sit in parallel
 * field groups: planDr and exeDr, planDrName and exeDrName, planTime and exeTime, planStatus and
 * status, and planDesp and exeDesp.
 */
package com.valdeza.ehealth.model.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 服务执行项
 */

public class SignItemInfo implements Parcelable {
    public long itemId;//服务项ID
    public String itemName;//服务名称
    public String planTime;//计划执行时间
    public long planDr;//计划执行医生
    public String planDrName;//计划执行医生姓名
    public long planStatus; //计划执行状态
    public String planDesp;//计划描述
    public long isHome;//是否可入户服务
    public long exeDr;//实际执行医生
    public String exeDrName;//执行医生名字
    public String exeTime;//实际执行时间
    public long status;//完成状态
    public String exeDesp;//描述
    public long itemIndex;//自定义排序
    public List<String> imgList;//执行照片
    public long packId;//服务包id


    public SignItemInfo() {
    }


    /**
     * Sixteen values are written in a fixed order that the Parcel constructor mirrors. Inserting a
     * field on only one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.itemId);
        dest.writeString(this.itemName);
        dest.writeString(this.planTime);
        dest.writeLong(this.planDr);
        dest.writeString(this.planDrName);
        dest.writeLong(this.planStatus);
        dest.writeString(this.planDesp);
        dest.writeLong(this.isHome);
        dest.writeLong(this.exeDr);
        dest.writeString(this.exeDrName);
        dest.writeString(this.exeTime);
        dest.writeLong(this.status);
        dest.writeString(this.exeDesp);
        dest.writeLong(this.itemIndex);
        // writeStringList pairs with createStringArrayList below. A null list comes back null, and
        // an empty list comes back as an empty ArrayList.
        dest.writeStringList(this.imgList);
        dest.writeLong(this.packId);
    }

    protected SignItemInfo(Parcel in) {
        this.itemId = in.readLong();
        this.itemName = in.readString();
        this.planTime = in.readString();
        this.planDr = in.readLong();
        this.planDrName = in.readString();
        this.planStatus = in.readLong();
        this.planDesp = in.readString();
        this.isHome = in.readLong();
        this.exeDr = in.readLong();
        this.exeDrName = in.readString();
        this.exeTime = in.readString();
        this.status = in.readLong();
        this.exeDesp = in.readString();
        this.itemIndex = in.readLong();
        // Builds a new ArrayList, so the restored imgList is a separate list from the one that was
        // written.
        this.imgList = in.createStringArrayList();
        this.packId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SignItemInfo> CREATOR = new Parcelable.Creator<SignItemInfo>() {
        @Override
        public SignItemInfo createFromParcel(Parcel source) {
            return new SignItemInfo(source);
        }

        @Override
        public SignItemInfo[] newArray(int size) {
            return new SignItemInfo[size];
        }
    };
}
