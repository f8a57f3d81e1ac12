// Stand-in for the Baidu OCR SDK: the fields read from an ID card (never produced here). Only the members this app calls.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private Word name;
    private Word ethnic;
    private Word idNumber;

    public Word getName() {
        return name;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public Word getIdNumber() {
        return idNumber;
    }
}
