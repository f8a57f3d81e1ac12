/*
 * Holds an image address and a link address and parcels them for passing between Android
 * components. The getters don't return the raw fields; they pass them through
 * ISATApplication.emptyIfNull.
 */
package com.valdeza.ehealth.model.entity.org;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;

public class AdvPic implements Parcelable {

    public String imgUrl;//图片链接
    public String url;//跳转链接



    public String getImgUrl() {
        return ISATApplication.emptyIfNull(imgUrl);
    }

    public String getUrl() {
        return ISATApplication.emptyIfNull(url);
    }


    /**
     * Writes imgUrl, then url. The Parcel constructor must read them in this same order, or the
     * two strings come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
    }

    public AdvPic() {
    }

    protected AdvPic(Parcel in) {
        this.imgUrl = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdvPic> CREATOR = new Parcelable.Creator<AdvPic>() {
        @Override
        public AdvPic createFromParcel(Parcel source) {
            return new AdvPic(source);
        }

        @Override
        public AdvPic[] newArray(int size) {
            return new AdvPic[size];
        }
    };
}
