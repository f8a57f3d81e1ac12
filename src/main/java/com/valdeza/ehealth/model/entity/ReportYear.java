/*
 * Groups a year's HealthDiary entries in reportList under the year string.
 */
package com.valdeza.ehealth.model.entity;

import java.util.List;

/**
 * 健康小结按年
 */

public class ReportYear {

    public String year;
    public List<HealthDiary> reportList;

}
