package com.valdeza.ehealth.model.entity.sign;

/**
 * 申请问诊的病人
 */

public class Person {
    public long ptId;//患者ID
    public String ptName;//姓名
    public String genders;//性别
    public String ptCode;
    /**
     * Age and gender are strings here, so no numeric range applies.
     */
    public String agesValue;//年龄值

}
