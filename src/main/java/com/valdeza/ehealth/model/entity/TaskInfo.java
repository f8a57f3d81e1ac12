/*
 * Plain data pair of a numeric key and a numeric num, both 0 until set.
 */
package com.valdeza.ehealth.model.entity;

public class TaskInfo {

	public long key;
	public long num;

	public TaskInfo() {
		super();
	}

}
