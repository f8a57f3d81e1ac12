/*
 * Shareable visit record that adds a content string to BaseVisit's parcel data. The parent's
 * fields are written and read first and content comes after them, so both directions must keep the
 * super calls ahead of the content step.
 */
package com.valdeza.ehealth.model.entity.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.followup.BaseVisit;

public class ShareVisit extends BaseVisit{

    public String content;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
    }

    public ShareVisit() {
    }

    /**
     * super(in) must run first so that BaseVisit consumes its own fields before content is read.
     */
    protected ShareVisit(Parcel in) {
        super(in);
        this.content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds ShareVisit objects through the Parcel constructor.
     */
    public static final Parcelable.Creator<ShareVisit> CREATOR = new Parcelable.Creator<ShareVisit>() {
        @Override
        public ShareVisit createFromParcel(Parcel source) {
            return new ShareVisit(source);
        }

        @Override
        public ShareVisit[] newArray(int size) {
            return new ShareVisit[size];
        }
    };
}
