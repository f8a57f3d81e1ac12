package com.valdeza.ehealth.model.entity.document;

/**
 * 计划类型信息
 */
public class PlanTypeInfo {
    /**
     * sort is the display order index among plan types.
     */
    public long tpId;// //项目类型id	int
    public String tpName;// //项目类型名称	string
    public String tpNames;
    public long sort;//index排序	int
}
