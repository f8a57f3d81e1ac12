package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A diary record with text, publish time, media counts, a string list, consult, department and
 * doctor details, and a public flag. It travels between components as a Parcel. writeToParcel and
 * the Parcel constructor handle every field in the same order, so adding a field means changing
 * both in step.
 */
public class HealthDiary implements Parcelable{
	public long diaryId;
	public String title;
	public String content;
	public String timePublish;
	public long numImg;
	public long numAudio;
	/**
	 * Written with writeStringList and read with createStringArrayList, so the reader gets a new
	 * ArrayList, and null stays null.
	 */
	public List<String> recList;
	public long consultType;
	public String consultTypeName;
	public long deptId;
	public String deptName;
	public String drName;
	public long isPublic;

	public String medicaRecord;
	public String medication;
	public long addUser;


	public HealthDiary(){
	}


	public static final Parcelable.Creator<HealthDiary> CREATOR = new Creator<HealthDiary>() {
		@Override
		public HealthDiary createFromParcel(Parcel in) {
			return new HealthDiary(in);
		}

		@Override
		public HealthDiary[] newArray(int size) {
			return new HealthDiary[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order starts diaryId, title, content and ends isPublic, medicaRecord, medication, addUser.
	 * It must mirror the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(diaryId);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(timePublish);
		dest.writeLong(numImg);
		dest.writeLong(numAudio);
		dest.writeStringList(recList);
		dest.writeLong(consultType);
		dest.writeString(consultTypeName);
		dest.writeLong(deptId);
		dest.writeString(deptName);
		dest.writeString(drName);
		dest.writeLong(isPublic);
		dest.writeString(medicaRecord);
		dest.writeString(medication);
		dest.writeLong(addUser);

	}

	/**
	 * Used by CREATOR. It reads in the same order writeToParcel writes.
	 */
	protected HealthDiary(Parcel in) {
		diaryId = in.readLong();
		title = in.readString();
		content = in.readString();
		timePublish = in.readString();
		numImg = in.readLong();
		numAudio = in.readLong();
		recList = in.createStringArrayList();
		consultType = in.readLong();
		consultTypeName = in.readString();
		deptId = in.readLong();
		deptName = in.readString();
		drName = in.readString();
		isPublic = in.readLong();
		medicaRecord = in.readString();
		medication = in.readString();
		addUser = in.readLong();
	}
}
