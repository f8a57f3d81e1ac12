/*
 * Parcelable disease entry with an id, a name and two Dict lists, exposed to Filter code through
 * getId, which returns diseaseId, and getName, which returns nameCn.
 */
package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 疾病
 */

public class Sick implements Parcelable, Filter {

    @Override
    public long getId() {
        return diseaseId;
    }

    @Override
    public String getName() {
        return nameCn;
    }

    public Sick() {
    }

    public long diseaseId;
    public String nameCn;

    public List<Dict> deptList;
    public List<Dict> personList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; writeTypedList pairs with
        // createTypedArrayList, so a null list comes back as null and each Dict is rebuilt by
        // Dict.CREATOR.
        dest.writeLong(this.diseaseId);
        dest.writeString(this.nameCn);
        dest.writeTypedList(this.deptList);
        dest.writeTypedList(this.personList);
    }

    protected Sick(Parcel in) {
        this.diseaseId = in.readLong();
        this.nameCn = in.readString();
        this.deptList = in.createTypedArrayList(Dict.CREATOR);
        this.personList = in.createTypedArrayList(Dict.CREATOR);
    }

    /**
     * Lets a Parcel rebuild Sick objects and arrays of them.
     */
    public static final Creator<Sick> CREATOR = new Creator<Sick>() {
        @Override
        public Sick createFromParcel(Parcel source) {
            return new Sick(source);
        }

        @Override
        public Sick[] newArray(int size) {
            return new Sick[size];
        }
    };
}
