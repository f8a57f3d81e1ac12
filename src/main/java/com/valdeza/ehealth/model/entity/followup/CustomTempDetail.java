/*
 * Groups a list of TempDetail entries under one item name, numDay and its text.
 */
package com.valdeza.ehealth.model.entity.followup;

import java.util.List;

public class CustomTempDetail {

    public int numDay = -2147483647;

    public String numDayText;

    public String itemName;

    public List<TempDetail> tempDetailList;
}
