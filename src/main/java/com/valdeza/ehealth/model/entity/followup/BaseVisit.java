/*
 * Base Parcelable for follow-up visit summaries, holding the template and visit IDs, visit name
 * and time, progress, user count and doctor name. Subclasses such as VisitUser write these seven
 * fields first and read them back through the protected constructor before their own.
 */
package com.valdeza.ehealth.model.entity.followup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基类
 */

public class BaseVisit implements Parcelable {

    // 模板ID
    public long tempId;

    // 关联随访ID
    public long visitId;

    // 关联随访名称
    public String visitName;

    // 随访时间
    public String visitTime;

    // 完成进度
    public String percent;

    // 随访人数
    public int numUser;

    // 关联随访模板负责医生
    public String drName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the protected constructor. Subclasses call this first, so their own
        // fields follow these seven in the Parcel.
        dest.writeLong(this.tempId);
        dest.writeLong(this.visitId);
        dest.writeString(this.visitName);
        dest.writeString(this.visitTime);
        dest.writeString(this.percent);
        dest.writeInt(this.numUser);
        dest.writeString(this.drName);
    }

    public BaseVisit() {
    }

    /**
     * Protected so that a subclass can chain to it with super(in) and consume the base fields
     * before reading its own.
     */
    protected BaseVisit(Parcel in) {
        this.tempId = in.readLong();
        this.visitId = in.readLong();
        this.visitName = in.readString();
        this.visitTime = in.readString();
        this.percent = in.readString();
        this.numUser = in.readInt();
        this.drName = in.readString();
    }

    public static final Parcelable.Creator<BaseVisit> CREATOR = new Parcelable.Creator<BaseVisit>() {
        @Override
        public BaseVisit createFromParcel(Parcel source) {
            return new BaseVisit(source);
        }

        @Override
        public BaseVisit[] newArray(int size) {
            return new BaseVisit[size];
        }
    };
}
