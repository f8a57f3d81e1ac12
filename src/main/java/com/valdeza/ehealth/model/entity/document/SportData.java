/*
 * Groups a Sport list under a date string and a total string.
 */
package com.valdeza.ehealth.model.entity.document;

import java.util.List;

/**
 * 运动分组数据
 */
public class SportData {
    public String date;
    public String total;
    public List<Sport> sportList;
}
