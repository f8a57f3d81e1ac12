/*
 * Holds booking limits, price, hospital, and the morning and afternoon time windows.
 */
package com.valdeza.ehealth.model.entity.appointment;

/**
 *
 *           实体（信息）类
 */

public class AppointItem {

    //预约下午号数限制
    public int AFTER_NUM = -1;
    public String AFTER_WEEK;
    //预约上午号数限制
    public int MORN_NUM = -1;
    public String MORN_WEEK;

     // 医院名称
    public String HOSPITAL;


    // 需要支付的预约金额
    public float PRICE = -1;
    /**
     * The windows default to 09:00–12:00 and 14:00–17:30; the counts and price start at -1 until
     * set.
     */
    public String AFTER_STAR = "14:00";
    public String AFTER_END = "17:30";
    public String MORN_STAR = "09:00";
    public String MORN_END = "12:00";


}
