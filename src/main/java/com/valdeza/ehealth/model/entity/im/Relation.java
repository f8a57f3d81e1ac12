/*
 * Contact relation record shown in a suspension-indexed contact list and passed between components
 * as a Parcelable. The display getters feed the nickname, face URL and default avatar to the list,
 * and getSuspensionTag derives the uppercase index letter from the nickname's pinyin.
 * writeToParcel and the Parcel constructor must list the twelve fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.valdeza.ehealth.model.entity.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.PinyinHelper;

public class Relation implements Parcelable, ContactItem {
    public long relId;//关系ID
    public String account;//即时通讯账号
    public String nick;//昵称（绑定后的透传）
    public String faceUrl;//用户头像
    public int gender;
    public long sysType;//用户类型

    public String name;//用户姓名
    public String mobile;
    public String mobileUrgent;
    public String remark;
    public long sortTop;

    /**
     * Returns faceUrl after ISATApplication.emptyIfNull; getIMPhoto reuses this method rather than
     * the raw field.
     */
    public String getFaceUrl() {
        return ISATApplication.emptyIfNull(faceUrl);
    }

    //默认是好友类型  1:家庭  -1:置底
    public int type;

    public Relation(int type) {
        this.type = type;
    }

    /**
     * Always 0 here; a relation is identified by relId through getStringId instead.
     */
    @Override
    public long getUserId() {
        return 0;
    }

    public String getStringId() {
        return String.valueOf(relId);
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    /**
     * An empty or null nick yields an empty tag. Otherwise only the first character is converted
     * to pinyin, and the first letter of that pinyin is uppercased, so a nick whose first
     * character reads as "zhang" gets the tag "Z".
     */
    @Override
    public String getSuspensionTag() {
        if (TextUtils.isEmpty(nick)) {
            return "";
        }
        return PinyinHelper.getInstance().toPinyin(nick.substring(0, 1)).substring(0, 1).toUpperCase();
    }

    @Override
    public String getIMAccount() {
        return account;
    }

    @Override
    public String getIMName() {
        return nick;
    }

    @Override
    public String getIMDesc() {
        return null;
    }

    @Override
    public String getIMPhoto() {
        return getFaceUrl();
    }

    /**
     * The placeholder avatar is chosen from gender and sysType, not from any stored image.
     */
    @Override
    public int getDefaultRes() {
        return AvatarRes.getAvatarByType(gender, sysType);
    }

    @Override
    public long getSysType() {
        return sysType;
    }

    /**
     * Leaves type at 0, unlike the constructor that takes a type.
     */
    public Relation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; a new field has to go in at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.relId);
        dest.writeString(this.account);
        dest.writeString(this.nick);
        dest.writeString(this.faceUrl);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.mobileUrgent);
        dest.writeString(this.remark);
        dest.writeLong(this.sortTop);
        dest.writeInt(this.type);
        dest.writeInt(this.gender);
        dest.writeLong(this.sysType);
    }

    protected Relation(Parcel in) {
        this.relId = in.readLong();
        this.account = in.readString();
        this.nick = in.readString();
        this.faceUrl = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.mobileUrgent = in.readString();
        this.remark = in.readString();
        this.sortTop = in.readLong();
        this.type = in.readInt();
        this.gender = in.readInt();
        this.sysType = in.readLong();
    }

    /**
     * Android uses this to rebuild Relation objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Relation> CREATOR = new Parcelable.Creator<Relation>() {
        @Override
        public Relation createFromParcel(Parcel source) {
            return new Relation(source);
        }

        @Override
        public Relation[] newArray(int size) {
            return new Relation[size];
        }
    };
}
