package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A medicine entry stored in the mediacine_alarm_clock table under an mhisId the database does not
 * generate, and also passed between components as a Parcel. Start and end times are private and
 * read through getters that turn null into an empty string and keep at most ten characters.
 * familyId is not mapped to a column, so it exists only in memory and in Parcels.
 */
@Table(name = "mediacine_alarm_clock")
public class MedicineInfo implements Parcelable {
	@Column(name = "mhisId", isId = true, autoGen = false)
	public long mhisId;
	@Column(name = "barName")
	// 药品名
	public String barName;
	@Column(name = "numDay")
	// 持续天数
	public long numDay;// 配置
	@Column(name = "pillSec")
	// 用药时间点 秒数数组
	public String pillSec;// 配置
	@Column(name = "unit")
	// 计量单位
	public long unit;
	@Column(name = "unitName")
	// 计量单位名称(颗)
	public String unitName;
	@Column(name = "numPill")
	// 数量(每次吃几颗)
	public long numPill;
	/**
	 * Private, so callers read it through getTimeStart and see the trimmed form.
	 */
	@Column(name = "timeStart")
	private String timeStart;
	@Column(name = "timeEnd")
	private String timeEnd;

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	/**
	 * A value of more than ten characters is cut to its first ten, for example a 19-character
	 * value keeps characters 0 to 9. Ten or fewer come back unchanged, and null becomes an empty
	 * string.
	 */
	public String getTimeStart() {
		if (timeStart == null) {
			return "";
		} else if (timeStart.length() > 10) {
			return timeStart.substring(0, 10);
		}
		return timeStart;
	}

	/**
	 * Same trimming as getTimeStart: null becomes empty, and anything longer than ten characters
	 * keeps its first ten.
	 */
	public String getTimeEnd() {
		if (timeEnd == null) {
			return "";
		} else if (timeEnd.length() > 10) {
			return timeEnd.substring(0, 10);
		}
		return timeEnd;
	}

	@Column(name = "remark")
	public String remark;
	@Column(name = "timeCreate")
	public String timeCreate;
	@Column(name = "clockSec")
	// 提醒时间 秒数
	public long clockSec;
	@Column(name = "userId")
	// 操作人ID
	public long userId;
	public long familyId;
	
	/**
	 * Sets only familyId; every other field keeps its default of 0 or null.
	 */
	public MedicineInfo(long familyId) {
		super();
		this.familyId = familyId;
	}

	public MedicineInfo() {
		super();
	}

	/**
	 * Writes the raw timeStart and timeEnd, not the trimmed getter values, so full strings survive
	 * parceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mhisId);
		dest.writeString(barName);
		dest.writeLong(numDay);
		dest.writeString(pillSec);
		dest.writeLong(unit);
		dest.writeString(unitName);
		dest.writeLong(numPill);
		dest.writeString(timeStart);
		dest.writeString(timeEnd);
		dest.writeString(remark);
		dest.writeString(timeCreate);
		dest.writeLong(clockSec);
		dest.writeLong(userId);
		dest.writeLong(familyId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MedicineInfo> CREATOR = new Creator<MedicineInfo>() {
		@Override
		public MedicineInfo createFromParcel(Parcel in) {
			return new MedicineInfo(in);
		}

		@Override
		public MedicineInfo[] newArray(int size) {
			return new MedicineInfo[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes, ending with userId and familyId.
	 */
	protected MedicineInfo(Parcel in) {
		mhisId = in.readLong();
		barName = in.readString();
		numDay = in.readLong();
		pillSec = in.readString();
		unit = in.readLong();
		unitName = in.readString();
		numPill = in.readLong();
		timeStart = in.readString();
		timeEnd = in.readString();
		remark = in.readString();
		timeCreate = in.readString();
		clockSec = in.readLong();
		userId = in.readLong();
		familyId = in.readLong();
	}

}
