/*
 * Describes a category by name, type and fragment-name strings, plus an optional id, key, doctor
 * detail, account and sort flag, and travels between Android components as a Parcel. The
 * createCategory overloads each fill a new instance. Overloads without an isSort argument use 1,
 * string-only overloads without an id use -1, and the DoctorDetail overload leaves id at 0. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;

public class Category implements Parcelable {
    public long id;
    private String cateName;
    private String cateType;
    private String fragmentName;
    public String key;
    public DoctorDetail doctorDetail;
    /**
     * Starts at 1 for new instances; the Parcel constructor overwrites it with the parcelled
     * value.
     */
    public int isSort = 1;
    public String account;

    public Category() {
    }

    /**
     * Read order is cateName, cateType, fragmentName, id, key, doctorDetail, isSort, account.
     * DoctorDetail's class loader is needed to rebuild the nested parcelable.
     */
    protected Category(Parcel in) {
        cateName = in.readString();
        cateType = in.readString();
        fragmentName = in.readString();
        id = in.readLong();
        key = in.readString();
        doctorDetail = in.readParcelable(DoctorDetail.class.getClassLoader());
        isSort = in.readInt();
        account = in.readString();
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replaces a null type with an empty string and stores it, so later reads and writeToParcel
     * also see the empty string.
     */
    public String getCateType() {
        if (cateType == null) {
            cateType = "";
        }
        return cateType;
    }

    public void setCateType(String cateType) {
        this.cateType = cateType;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    /**
     * Delegates with isSort 1, id -1 and null key and account.
     */
    public static Category createCategory(String cateName, String cateType, String fragmentName) {
        return createCategory(1, cateName, cateType, -1, null, fragmentName, null);
    }

    public static Category createCategory(String cateName, String cateType, String fragmentName, long id) {
        return createCategory(1, cateName, cateType, id, null, fragmentName, null);
    }

    public static Category createCategory(String cateName, String cateType, String fragmentName, long id, String account) {
        return createCategory(1, cateName, cateType, id, null, fragmentName, account);
    }

    public static Category createCategory(String cateName, String cateType, String fragmentName, String account) {
        return createCategory(1, cateName, cateType, -1, null, fragmentName, account);
    }

    public static Category createCategory(int isSort, String cateName, String cateType, long id, String key, String fragmentName) {
        return createCategory(isSort, cateName, cateType, id, key, fragmentName, null);
    }

    /**
     * The overloads that take plain strings all end here. Fields without setters are assigned
     * directly.
     */
    public static Category createCategory(int isSort, String cateName, String cateType, long id, String key, String fragmentName, String account) {
        Category category = new Category();
        category.setCateName(cateName);
        category.setCateType(cateType);
        category.setFragmentName(fragmentName);
        category.id = id;
        category.key = key;
        category.isSort = isSort;
        category.account = account;
        return category;
    }

    /**
     * Does not delegate: key and account stay null, id stays 0 and isSort keeps its default of 1.
     */
    public static Category createCategory(String cateName, String cateType, DoctorDetail doctorDetail, String fragmentName) {
        Category category = new Category();
        category.setCateName(cateName);
        category.setCateType(cateType);
        category.setFragmentName(fragmentName);
        category.doctorDetail = doctorDetail;
        return category;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Leaves out doctorDetail, isSort and account.
     */
    @Override
    public String toString() {
        return "Category{" +
                "cateName='" + cateName + '\'' +
                ", cateType='" + cateType + '\'' +
                ", fragmentName='" + fragmentName + '\'' +
                ", id=" + id +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null doctorDetail goes through writeParcelable as null and comes back null from
     * readParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cateName);
        dest.writeString(cateType);
        dest.writeString(fragmentName);
        dest.writeLong(id);
        dest.writeString(key);
        dest.writeParcelable(doctorDetail, flags);
        dest.writeInt(isSort);
        dest.writeString(account);
    }

    public static final String FOCUS = "focus";
}
