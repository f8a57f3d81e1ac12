/*
 * Image resource entry of a news item: an image URL, a description and recType, parceled in that
 * order.
 */
package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;

/**
 * 普通资讯图说模式图片资源实体
 */
public class ResInfo implements Parcelable {
    /**
     * Private; callers read it through getImgUrl, which applies emptyIfNull.
     */
    private String imgUrl;
    public String desp;

    public String getImgUrl() {
        return ISATApplication.emptyIfNull(imgUrl);
    }

    /**
     * News filters resources by this value: by exact match in getResList and by decimal prefix in
     * getVideoRes.
     */
    public long recType;

    public ResInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.desp);
        dest.writeLong(this.recType);
    }

    /**
     * Reads imgUrl, desp and recType in the order writeToParcel wrote them.
     */
    protected ResInfo(Parcel in) {
        this.imgUrl = in.readString();
        this.desp = in.readString();
        this.recType = in.readLong();
    }

    public static final Parcelable.Creator<ResInfo> CREATOR = new Parcelable.Creator<ResInfo>() {
        @Override
        public ResInfo createFromParcel(Parcel source) {
            return new ResInfo(source);
        }

        @Override
        public ResInfo[] newArray(int size) {
            return new ResInfo[size];
        }
    };
}
