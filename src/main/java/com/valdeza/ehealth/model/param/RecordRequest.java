/*
 * Holds a pageNum and tradeType for one page of records.
 */
package com.valdeza.ehealth.model.param;

public class RecordRequest {
    public int pageNum;
    public int tradeType;
}
