/*
 * Holds one user filed under a tag and exposes it as a child row of the contact tree: display name
 * from nick, photo from faceUrl, IM account from account, and a default avatar chosen from gender
 * and sysType. It also copies all seven fields through a Parcel in a fixed order.
 */
package com.valdeza.ehealth.model.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.util.AvatarRes;

/**
 * @description: 标签用户信息
 */
public class TagUserInfo extends ChildItem implements Parcelable {

    public long tuId;
    public long tagId;
    //用户IM账号
    public String account;
    //用户昵称
    public String nick;
    //用户头像
    public String faceUrl;

    public long sysType;
    public int gender;

    public TagUserInfo() {
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public String getShowName() {
        return nick;
    }

    @Override
    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(faceUrl);
    }

    @Override
    public String getIMAccount() {
        return account;
    }

    @Override
    public long getUserId() {
        // No user id field exists in this type, so this always reports 0, while the IM account
        // comes from account.
        return 0;
    }

    @Override
    public long getSysType() {
        return sysType;
    }

    @Override
    public int getDefaultRes() {
        // The fallback avatar resource is picked by AvatarRes from gender and sysType together.
        return AvatarRes.getAvatarByType(gender,sysType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor read for read: tuId and tagId come
        // first as longs, gender last as an int.
        dest.writeLong(this.tuId);
        dest.writeLong(this.tagId);
        dest.writeString(this.account);
        dest.writeString(this.nick);
        dest.writeString(this.faceUrl);
        dest.writeLong(this.sysType);
        dest.writeInt(this.gender);
    }

    protected TagUserInfo(Parcel in) {
        this.tuId = in.readLong();
        this.tagId = in.readLong();
        this.account = in.readString();
        this.nick = in.readString();
        this.faceUrl = in.readString();
        this.sysType = in.readLong();
        this.gender = in.readInt();
    }

    public static final Parcelable.Creator<TagUserInfo> CREATOR = new Parcelable.Creator<TagUserInfo>() {
        @Override
        public TagUserInfo createFromParcel(Parcel source) {
            return new TagUserInfo(source);
        }

        @Override
        public TagUserInfo[] newArray(int size) {
            return new TagUserInfo[size];
        }
    };
}
