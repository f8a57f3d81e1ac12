/*
 * Parcelable item with a title, a unit and content text.
 */
package com.valdeza.ehealth.model.entity.appointment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 需要检查的项目
 */

public class DetectionIndex implements Parcelable{
    public String title;
    public String unit;
    public String content;

    public DetectionIndex() {
        super();
    }
    /**
     * Leaves content null; only title and unit are set.
     */
    public DetectionIndex(String title, String unit) {
        this.title = title;
        this.unit =unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes title, content, unit, not the declaration order; the Parcel constructor reads in
        // the same order, so changing only one side would put unit into content.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.unit);
    }

    protected DetectionIndex(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.unit = in.readString();
    }

    /**
     * Lets a Parcel rebuild DetectionIndex objects and arrays of them.
     */
    public static final Creator<DetectionIndex> CREATOR = new Creator<DetectionIndex>() {
        @Override
        public DetectionIndex createFromParcel(Parcel source) {
            return new DetectionIndex(source);
        }

        @Override
        public DetectionIndex[] newArray(int size) {
            return new DetectionIndex[size];
        }
    };
}
