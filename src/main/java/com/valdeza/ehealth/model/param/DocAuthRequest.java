/*
 * Holds six image strings: two idcard images and two each of licensea and licenseb.
 */
package com.valdeza.ehealth.model.param;

public class DocAuthRequest {
    public String idcardImg1;
    public String idcardImg2;
    public String licensea1;
    public String licensea2;
    public String licenseb1;
    public String licenseb2;
}
