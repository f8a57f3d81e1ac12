/*
 * Plain data holder for an app version record, filled through its public fields.
 */
package com.valdeza.ehealth.model.entity;

public class Version {

	/**
	 * 版本ID
	 */
	public int verId;
	public String appCode;
	public String sysType;
	/**
	 * 操作系统版本
	 */
	public String sysVer;
	/**
	 * 版本URL
	 */
	public String url;
	/**
	 * 版本说明
	 */
	public String remark;

	public Version() {
		super();
	}

}
