package com.valdeza.ehealth.model.entity;

/**
 * The id-and-name view that Area and Dict share, as in Area.getAreaList's result.
 */
public interface Filter {
	public long getId();
	public String getName();
}
