/*
 * Writes the eighteen sign-form fields into a Parcel in a fixed order and rebuilds them through
 * CREATOR and the protected Parcel constructor, which reads back in that order. Parcel keeps no
 * field names, so both methods must list the same fields with the same types in the same sequence,
 * or each later field is read from the wrong bytes.
 */
package com.valdeza.ehealth.model.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of signAdd.mo / signSave.mo (the signer, the guardian and the chosen packs); Parcelable so the
 * form can be handed on in a Bundle.
 */
public class SignAddRequest implements Parcelable {
    public int age;
    public String birth;
    public String guardianAddress;
    public String guardianIdCard;
    public String guardianName;
    public long guardianRelation;
    public String guardianTel;
    public String idCard;
    public String linkAddress;
    public String linkTel;
    public String name;
    public long nationId;
    public long orgId;
    public long[] packIds;
    public long registTp;
    public String sex;
    public long signId;
    public long teamId;

    /**
     * Creates an empty form whose public fields are filled in directly.
     */
    public SignAddRequest() {
    }

    @Override
    public int describeContents() {
        // 0 states that no file descriptors or other special objects are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as SignAddRequest(Parcel).
        dest.writeInt(this.age);
        // Strings may be null; writeString and readString carry null through unchanged.
        dest.writeString(this.birth);
        dest.writeString(this.guardianAddress);
        dest.writeString(this.guardianIdCard);
        dest.writeString(this.guardianName);
        dest.writeLong(this.guardianRelation);
        dest.writeString(this.guardianTel);
        dest.writeString(this.idCard);
        dest.writeString(this.linkAddress);
        dest.writeString(this.linkTel);
        dest.writeString(this.name);
        dest.writeLong(this.nationId);
        dest.writeLong(this.orgId);
        // writeLongArray writes the length and then the elements, or -1 for a null array, so
        // packIds of null comes back null and an empty array comes back empty.
        dest.writeLongArray(this.packIds);
        dest.writeLong(this.registTp);
        dest.writeString(this.sex);
        dest.writeLong(this.signId);
        dest.writeLong(this.teamId);
    }

    /**
     * Reads each field back in writeToParcel order; for example age is read with readInt first,
     * then birth with readString, and a wrong type here shifts every later field.
     */
    protected SignAddRequest(Parcel in) {
        this.age = in.readInt();
        this.birth = in.readString();
        this.guardianAddress = in.readString();
        this.guardianIdCard = in.readString();
        this.guardianName = in.readString();
        this.guardianRelation = in.readLong();
        this.guardianTel = in.readString();
        this.idCard = in.readString();
        this.linkAddress = in.readString();
        this.linkTel = in.readString();
        this.name = in.readString();
        this.nationId = in.readLong();
        this.orgId = in.readLong();
        // createLongArray allocates a new array of the written length, matching writeLongArray
        // above.
        this.packIds = in.createLongArray();
        this.registTp = in.readLong();
        this.sex = in.readString();
        this.signId = in.readLong();
        this.teamId = in.readLong();
    }

    /**
     * Android finds this public static final field named CREATOR when restoring a SignAddRequest
     * from a Parcel or Bundle.
     */
    public static final Parcelable.Creator<SignAddRequest> CREATOR = new Parcelable.Creator<SignAddRequest>() {
        @Override
        public SignAddRequest createFromParcel(Parcel source) {
            return new SignAddRequest(source);
        }

        @Override
        public SignAddRequest[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new SignAddRequest[size];
        }
    };
}
