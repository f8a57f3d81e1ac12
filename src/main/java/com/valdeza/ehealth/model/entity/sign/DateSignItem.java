/*
 * Groups a list of service items under one time string, as plain data.
 */
package com.valdeza.ehealth.model.entity.sign;

import java.util.List;

/**
 * 按日期查询执行的服务项
 */

public class DateSignItem {
    public String time;
    public List<SignItemInfo> signItemList;//服务项列表
}
