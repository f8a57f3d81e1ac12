/*
 * Holds an online-consultation order as a flat Parcelable. It carries int status codes, long ids,
 * three nested Parcelables (the goods snapshot, the doctor and the client) and timestamps kept as
 * plain strings. Instances start empty and are filled by field assignment or by the Parcel
 * constructor through CREATOR. Nothing in the class interprets the codes or parses the times.
 */
package com.valdeza.ehealth.model.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

/**
 * 在线问诊订单
 */
public class OrderDetail implements Parcelable {

    public long servId;//订单（业务）ID
    public String servName;//服务名
    public int status;//订单状态
    public int isEnd;//是否已结束
    public int cancelStatus;//取消进度
    public long evaId;//评价ID，0为未评价
    public long cptId;//投诉ID
    public long orgId;//机构ID
    public GoodsSnapInfo goodsSnapObj;//商品快照
    public UserInfo acceptUserObj;//接诊医生
    public UserInfo clientUserObj;//下单用户
    public String despIllness;//病情描述
    /**
     * The amount is kept as text, the same as the timestamps, so nothing here does any numeric
     * conversion on it.
     */
    public String refundMoney;//退款金额
    public String createTime;//下单时间
    public String payTime;//支付时间
    public String payDeadline;//支付截止时间
    public String acceptTime;//接诊时间
    public String serverTime;//服务完成时间
    public String serverDeadline;//服务截止时间
    public String evaDeadline;//评价截止时间

    public OrderDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.servId);
        dest.writeString(this.servName);
        dest.writeInt(this.status);
        dest.writeInt(this.isEnd);
        dest.writeInt(this.cancelStatus);
        dest.writeLong(this.evaId);
        dest.writeLong(this.cptId);
        dest.writeLong(this.orgId);
        // Any of the three nested objects may be null. writeParcelable records that, and
        // readParcelable returns null in its place.
        dest.writeParcelable(this.goodsSnapObj, flags);
        dest.writeParcelable(this.acceptUserObj, flags);
        dest.writeParcelable(this.clientUserObj, flags);
        dest.writeString(this.despIllness);
        dest.writeString(this.refundMoney);
        dest.writeString(this.createTime);
        dest.writeString(this.payTime);
        dest.writeString(this.payDeadline);
        dest.writeString(this.acceptTime);
        dest.writeString(this.serverTime);
        dest.writeString(this.serverDeadline);
        dest.writeString(this.evaDeadline);
    }

    /**
     * Must match writeToParcel field for field, in width as well as order. status, isEnd and
     * cancelStatus are ints, while evaId, cptId and orgId are longs. Reading one int as a long
     * would shift every field after it.
     */
    protected OrderDetail(Parcel in) {
        this.servId = in.readLong();
        this.servName = in.readString();
        this.status = in.readInt();
        this.isEnd = in.readInt();
        this.cancelStatus = in.readInt();
        this.evaId = in.readLong();
        this.cptId = in.readLong();
        this.orgId = in.readLong();
        this.goodsSnapObj = in.readParcelable(GoodsSnapInfo.class.getClassLoader());
        this.acceptUserObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.clientUserObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.despIllness = in.readString();
        this.refundMoney = in.readString();
        this.createTime = in.readString();
        this.payTime = in.readString();
        this.payDeadline = in.readString();
        this.acceptTime = in.readString();
        this.serverTime = in.readString();
        this.serverDeadline = in.readString();
        this.evaDeadline = in.readString();
    }

    /**
     * Parcel and Intent extras look up this static field by the name CREATOR to rebuild
     * OrderDetail instances and arrays.
     */
    public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel source) {
            return new OrderDetail(source);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };
}
