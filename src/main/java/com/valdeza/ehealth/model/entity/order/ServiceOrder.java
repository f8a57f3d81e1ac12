/*
 * Holds a service-package order as a Parcelable, plus firstName, a display field that
 * initFirstName derives from sickName. The string getters pass missing values through
 * ISATApplication.emptyIfNull. getAcceptTime also cuts the timestamp down to its date. Parceling
 * writes all 29 fields, firstName included, so an initial that was already computed is kept when
 * the order is parceled and read back.
 */
package com.valdeza.ehealth.model.entity.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;

/**
 * 服务包订单
 */
public class ServiceOrder implements Parcelable {

    public long orderId;//订单ID
    public long servId;//服务ID
    public String servName;//服务名
    public long servType;//服务类型
    public String servImgUrl;//服务图标
    public String teamImg;//团队服务图片
    public String price;//价格
    public int days;//服务天数
    public int status;//订单状态
    public long isEnd;//是否已结束
    public long cancelStatus;//取消进度
    public long evaId;//评价ID，0为未评价
    public long acceptId;//服务方ID
    public String acceptName;//服务方名称
    public UserInfo acceptUserObj;//服务方（个人服务）
    public String acceptTime;//接受时间
    public String acceptDeadline;//确认截止时间
    public UserInfo clientUserObj;//购买用户
    public long familyId;//就诊人ID
    public FamilyInfo familyObj;//就诊人
    public String sickName;//就诊人姓名
    public String despIllness;//病情描述
    public long orgId;//机构ID
    public String orgNames;//机构名称
    public OrgInfo orgObj;//所属机构
    public String payDeadline;//支付截止时间
    public String payTime;//支付时间
    public String createTime;//下单时间

    /**
     * Stays null until initFirstName runs. After that it is parceled together with the other
     * fields.
     */
    public String firstName;//就诊人姓名的第一个字

    public String getServImgUrl() {
        return ISATApplication.emptyIfNull(servImgUrl);
    }

    public String getTeamImg() {
        return ISATApplication.emptyIfNull(teamImg);
    }

    public String getCreateTime() {
        return ISATApplication.emptyIfNull(createTime);
    }

    /**
     * The date part (first 10 characters) of acceptTime; a shorter or missing value is returned
     * as it is, null as "".
     */
    public String getAcceptTime() {
        // A value in the form yyyy-MM-dd HH:mm:ss (19 characters) becomes its first 10 characters,
        // yyyy-MM-dd. A value of exactly 10 characters does not pass this check and is returned
        // whole.
        if (acceptTime != null && acceptTime.length() > 10) {
            return acceptTime.substring(0, 10);
        }
        return ISATApplication.emptyIfNull(acceptTime);
    }

    /**
     * Fills firstName for display: the first character of sickName, or a fixed resource string
     * when there is no name.
     */
    public void initFirstName() {
        // TextUtils.isEmpty is true for both null and "", so substring below never runs on an
        // empty string.
        if (TextUtils.isEmpty(sickName)) {
            // Reads from the application instance's resources, so that instance must already exist
            // when this runs.
            firstName = ISATApplication.getInstance().getString(R.string.some_one);
        } else {
            // substring(0, 1) keeps one char. For example, a sickName of "Ab" gives a firstName of
            // "A".
            firstName = sickName.substring(0, 1);
        }
    }

    public ServiceOrder() {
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
        dest.writeLong(this.orderId);
        dest.writeLong(this.servId);
        dest.writeString(this.servName);
        dest.writeLong(this.servType);
        dest.writeString(this.servImgUrl);
        dest.writeString(this.teamImg);
        dest.writeString(this.price);
        dest.writeInt(this.days);
        dest.writeInt(this.status);
        dest.writeLong(this.isEnd);
        dest.writeLong(this.cancelStatus);
        dest.writeLong(this.evaId);
        dest.writeLong(this.acceptId);
        dest.writeString(this.acceptName);
        // acceptUserObj, clientUserObj, familyObj and orgObj may each be null. writeParcelable
        // records the null, and the matching readParcelable returns null.
        dest.writeParcelable(this.acceptUserObj, flags);
        dest.writeString(this.acceptTime);
        dest.writeString(this.acceptDeadline);
        dest.writeParcelable(this.clientUserObj, flags);
        dest.writeLong(this.familyId);
        dest.writeParcelable(this.familyObj, flags);
        dest.writeString(this.sickName);
        dest.writeString(this.despIllness);
        dest.writeLong(this.orgId);
        dest.writeString(this.orgNames);
        dest.writeParcelable(this.orgObj, flags);
        dest.writeString(this.payDeadline);
        dest.writeString(this.payTime);
        dest.writeString(this.createTime);
        dest.writeString(this.firstName);
    }

    /**
     * Must read every field in writeToParcel's order and width. Here days and status are ints, and
     * isEnd and cancelStatus are longs, which is unlike OrderDetail, where isEnd and cancelStatus
     * are ints.
     */
    protected ServiceOrder(Parcel in) {
        this.orderId = in.readLong();
        this.servId = in.readLong();
        this.servName = in.readString();
        this.servType = in.readLong();
        this.servImgUrl = in.readString();
        this.teamImg = in.readString();
        this.price = in.readString();
        this.days = in.readInt();
        this.status = in.readInt();
        this.isEnd = in.readLong();
        this.cancelStatus = in.readLong();
        this.evaId = in.readLong();
        this.acceptId = in.readLong();
        this.acceptName = in.readString();
        this.acceptUserObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.acceptTime = in.readString();
        this.acceptDeadline = in.readString();
        this.clientUserObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.familyId = in.readLong();
        this.familyObj = in.readParcelable(FamilyInfo.class.getClassLoader());
        this.sickName = in.readString();
        this.despIllness = in.readString();
        this.orgId = in.readLong();
        this.orgNames = in.readString();
        this.orgObj = in.readParcelable(OrgInfo.class.getClassLoader());
        this.payDeadline = in.readString();
        this.payTime = in.readString();
        this.createTime = in.readString();
        this.firstName = in.readString();
    }

    /**
     * Parcel and Intent extras look up this static field by the name CREATOR to rebuild
     * ServiceOrder instances and arrays.
     */
    public static final Parcelable.Creator<ServiceOrder> CREATOR = new Parcelable.Creator<ServiceOrder>() {
        @Override
        public ServiceOrder createFromParcel(Parcel source) {
            return new ServiceOrder(source);
        }

        @Override
        public ServiceOrder[] newArray(int size) {
            return new ServiceOrder[size];
        }
    };
}
