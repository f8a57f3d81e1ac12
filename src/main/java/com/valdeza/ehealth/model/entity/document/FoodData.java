package com.valdeza.ehealth.model.entity.document;

import java.util.List;

/**
 * 饮食数据
 */
public class FoodData {
    /**
     * Groups the Food records that share one logDate.
     */
    public String logDate;//date 记录日期
    public List<Food> foodList;//List<Food> 分组数据列表
}
