/*
 * Bundles a name, a count and a list of PackInfo entries as plain data.
 */
package com.valdeza.ehealth.model.entity.sign;

import java.util.List;

/**
 * 项目套餐结构数据
 */

public class PTDataInfo {
    public String ptName; //        项目名称
    public int ptSignNum;//人数
    public List<PackInfo> packDataList;//套餐
}
