/*
 * Parcelable snapshot of a purchased service. It holds the service's name, type, price and
 * organisation, and the serving doctor as a nested UserInfo. OrderDetail parcels it inside itself.
 */
package com.valdeza.ehealth.model.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

/**
 * 商品快照：下单时医生服务（图文问诊等）的名称、类型与价格
 */
public class GoodsSnapInfo implements Parcelable {

    public long snapId;//快照ID
    public String snapName;//快照名称
    public long goodsType;//商品类型
    public String goodsTypeName;//商品类型名称
    public String price;//价格
    public long orgId;//机构ID
    public UserInfo acceptUserObj;//服务医生

    public GoodsSnapInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.snapId);
        dest.writeString(this.snapName);
        dest.writeLong(this.goodsType);
        dest.writeString(this.goodsTypeName);
        dest.writeString(this.price);
        dest.writeLong(this.orgId);
        // writeParcelable stores the class name before the object, and a null acceptUserObj is
        // written as null.
        dest.writeParcelable(this.acceptUserObj, flags);
    }

    protected GoodsSnapInfo(Parcel in) {
        this.snapId = in.readLong();
        this.snapName = in.readString();
        this.goodsType = in.readLong();
        this.goodsTypeName = in.readString();
        this.price = in.readString();
        this.orgId = in.readLong();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored.
        // A null that was written comes back as null.
        this.acceptUserObj = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<GoodsSnapInfo> CREATOR = new Parcelable.Creator<GoodsSnapInfo>() {
        @Override
        public GoodsSnapInfo createFromParcel(Parcel source) {
            return new GoodsSnapInfo(source);
        }

        @Override
        public GoodsSnapInfo[] newArray(int size) {
            return new GoodsSnapInfo[size];
        }
    };
}
