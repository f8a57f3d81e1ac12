/*
 * Plain record of one revenue-share entry. Its three string getters pass the raw fields through
 * ISATApplication.emptyIfNull for display.
 */
package com.valdeza.ehealth.model.entity.order;

import com.valdeza.ehealth.ISATApplication;

/**
 * 分成记录：一笔服务收入中医生的分成
 */
public class Divide {
    public String servName;//服务名
    public String name;//购买人姓名
    public float money;//分成金额
    public long status;//分成状态
    public String timeCreate;//时间

    public String getServName() {
        return ISATApplication.emptyIfNull(servName);
    }

    public String getName() {
        return ISATApplication.emptyIfNull(name);
    }

    public String getTimeCreate() {
        return ISATApplication.emptyIfNull(timeCreate);
    }
}
