package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.util.DateUtil;

/**
 * A record of one medicine intake that carries its MedicineInfo, travels as a Parcel and orders by
 * timeEat. The no-argument constructor fills userId from ISATApplication.getLoginUserId(). The
 * Parcel constructor does not call it, so a rebuilt log keeps the parcelled userId instead.
 */
public class MedicineLog implements Parcelable, Comparable<MedicineLog>{
    public long mhisId;
    public long mhisIndex;// 配置
    public long userId;
    public String tempName;
    public String tempPill;
    public String timeEat; 
    public MedicineInfo medicineObj;
    
	public MedicineLog() {
		super();
		userId = ISATApplication.getLoginUserId();
	}
	
	/**
	 * userId goes first and medicineObj is nested through writeParcelable. The order must match
	 * the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeLong(mhisId);
		dest.writeLong(mhisIndex);
		dest.writeString(timeEat);
		dest.writeParcelable(medicineObj, flags);
		dest.writeString(tempName);
		dest.writeString(tempPill);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MedicineLog> CREATOR = new Creator<MedicineLog>() {
		@Override
		public MedicineLog createFromParcel(Parcel in) {
			return new MedicineLog(in);
		}

		@Override
		public MedicineLog[] newArray(int size) {
			return new MedicineLog[size];
		}
	};

	protected MedicineLog(Parcel in) {
		userId = in.readLong();
		mhisId = in.readLong();
		mhisIndex = in.readLong();
		timeEat = in.readString();
		// MedicineInfo's class loader is needed to rebuild the nested parcelable.
		medicineObj = in.readParcelable(MedicineInfo.class.getClassLoader());
		tempName = in.readString();
		tempPill = in.readString();
	}

	/**
	 * l1 is the other log's time, so the order is reversed. If this was taken at 08:00 and another
	 * at 09:00, l1 is greater, the result is 1 and this sorts after. Later intakes therefore come
	 * first. Both timeEat values are parsed with the pattern yyyy-MM-dd HH:mm:ss.
	 */
	@Override
	public int compareTo(@NonNull MedicineLog another) {
		long l1 = DateUtil.parseTime(another.timeEat, "yyyy-MM-dd HH:mm:ss");
		long l2 = DateUtil.parseTime(timeEat, "yyyy-MM-dd HH:mm:ss");
		if (l1 > l2) {
			return 1;
		} else if (l1 < l2) {
			return  -1;
		} else {
			return 0;
		}
	}
}
