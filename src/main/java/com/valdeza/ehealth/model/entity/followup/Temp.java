/*
 * Describes a follow-up template, holding IDs, title, creating user, share type, remark, number of
 * included sub-plans and key result, and is passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor share one positional layout, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.valdeza.ehealth.model.entity.followup;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class Temp implements Parcelable {

    // 模板ID
    public long tempId;

    // 模板上传ID
    public long tempUpId;

    // 模板名称
    public String title;

    // 创建用户
    public UserInfo userObj;

    // 共享类型
    public long shareType;

    // 模板备注
    public String remark;

    // 包含子计划个数
    public int numChoose;

    // 关键指标
    public String keyResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this layout back in the same order. userObj goes through
        // writeParcelable, so a nested UserInfo or null can be restored.
        dest.writeLong(this.tempId);
        dest.writeLong(this.tempUpId);
        dest.writeString(this.title);
        dest.writeParcelable(this.userObj, flags);
        dest.writeLong(this.shareType);
        dest.writeString(this.remark);
        dest.writeInt(this.numChoose);
        dest.writeString(this.keyResult);
    }

    public Temp() {
    }

    protected Temp(Parcel in) {
        this.tempId = in.readLong();
        this.tempUpId = in.readLong();
        this.title = in.readString();
        // The UserInfo class loader is needed to locate the nested type's CREATOR.
        this.userObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.shareType = in.readLong();
        this.remark = in.readString();
        this.numChoose = in.readInt();
        this.keyResult = in.readString();
    }

    public static final Parcelable.Creator<Temp> CREATOR = new Parcelable.Creator<Temp>() {
        @Override
        public Temp createFromParcel(Parcel source) {
            return new Temp(source);
        }

        @Override
        public Temp[] newArray(int size) {
            return new Temp[size];
        }
    };
}
