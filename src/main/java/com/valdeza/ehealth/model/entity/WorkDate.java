/*
 * Wraps a list of Boolean flags in isWorkList, one per date.
 */
package com.valdeza.ehealth.model.entity;

import java.util.List;

/**
 * 日期是否可预约
 */
public class WorkDate {
    public List<Boolean> isWorkList;
}
