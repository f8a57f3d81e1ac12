package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.valdeza.ehealth.ISATApplication;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A dictionary entry stored in the DICT table under a dictId the database does not generate, with
 * a parent upId and a name. It acts as a Filter through its id and name, sorts by ascending sort,
 * and travels in a Parcel. dictCode, dictNames and remark carry no column annotation, so they live
 * only in memory and Parcels.
 */
@Table(name = "DICT")
public class Dict implements Parcelable, Filter, Comparable<Dict>{
	@Column(name = "dictId", isId = true, autoGen = false)
	public long dictId;
	@Column(name = "upId")
	public long upId;
	public String dictCode;
	@Column(name = "dictName")
	public String dictName;
	@Column(name = "upName")
	public String upName;
	@Column(name = "imgUrl")
	public String imgUrl;
	@Column(name = "tid")
	public String tid;
	@Column(name = "sort")
	public int sort;

	public String dictNames;
	public String remark;

	public String getImgUrl(){
		return ISATApplication.emptyIfNull(imgUrl);
	}

	public static final Creator<Dict> CREATOR = new Creator<Dict>() {
		@Override
		public Dict createFromParcel(Parcel in) {
			return new Dict(in);
		}
	
		@Override
		public Dict[] newArray(int size) {
			return new Dict[size];
		}
	};
	
	/**
	 * Write order must match the Parcel constructor exactly. dictCode, remark and dictNames come
	 * last, after sort.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(dictId);
		dest.writeString(dictName);
		dest.writeLong(upId);
		dest.writeString(upName);
		dest.writeString(imgUrl);
		dest.writeString(tid);
		dest.writeInt(sort);
		dest.writeString(dictCode);
		dest.writeString(remark);
		dest.writeString(dictNames);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns dictName alone, which can be null.
	 */
	@Override
	public String toString() {
		return dictName;
	}
	
	@Override
	public long getId() {
		return dictId;
	}
	
	@Override
	public String getName() {
		return dictName;
	}
	
	public Dict(){}

	/**
	 * A lower sort comes first: sort 2 against another's 5 gives -1. Equal sorts tie, and a stable
	 * sort keeps such entries in their prior order.
	 */
	@Override
	public int compareTo(@NonNull Dict another) {
		if (another.sort > sort) {
			return -1;
		} else if (another.sort < sort) {
			return  1;
		} else {
			return 0;
		}
	}

	protected Dict(Parcel in) {
		dictId = in.readLong();
		dictName = in.readString();
		upId = in.readLong();
		upName = in.readString();
		imgUrl = in.readString();
		tid = in.readString();
		sort = in.readInt();
		dictCode = in.readString();
		remark = in.readString();
		dictNames=in.readString();
	}
}
