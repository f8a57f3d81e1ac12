package com.valdeza.ehealth.model.entity;

import java.util.List;

/**
 * Groups a list of HealthDiary entries under a day and a week string.
 */
public class DayDiary {
    public String day;
    public String week;
    public List<HealthDiary> list;

    /**
     * day must hold at least four characters, or substring throws.
     */
    public String getYear(){
      return  day.substring(0, 4) + "年";
    }
}
