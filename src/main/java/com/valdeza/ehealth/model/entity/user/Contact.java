/*
 * Carries one bound account of a user, with its account type and system type, between Android
 * components as a Parcelable.
 */
package com.valdeza.ehealth.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户账号：用户绑定的一个账号（如 accountType 1010102 为手机号）
 */
public class Contact implements Parcelable {

    public String account;//账号
    public long accountType;//账号类型
    public long sysType;//系统类型

    public Contact() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeLong(this.accountType);
        dest.writeLong(this.sysType);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    protected Contact(Parcel in) {
        this.account = in.readString();
        this.accountType = in.readLong();
        this.sysType = in.readLong();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
