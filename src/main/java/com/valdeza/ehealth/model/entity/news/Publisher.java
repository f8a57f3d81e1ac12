/*
 * Abstract base for news publishers. It holds a photo URL and a fan count, declares getters for
 * the id, name, description and business type, and parcels its two fields before any subclass
 * data.
 */
package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;

public abstract class Publisher implements Parcelable {
    public String photoUrl;
    public long numFans;

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(photoUrl);
    }

    public Publisher() {
    }

    public abstract long getPublishId();

    public abstract String getPublishName();

    public abstract String getPublishDesc();

    public abstract long getBusiType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoUrl);
        dest.writeLong(this.numFans);
    }

    /**
     * Subclasses must call this first in their Parcel constructors, mirroring their
     * super.writeToParcel call.
     */
    protected Publisher(Parcel in) {
        this.photoUrl = in.readString();
        this.numFans = in.readLong();
    }

}
