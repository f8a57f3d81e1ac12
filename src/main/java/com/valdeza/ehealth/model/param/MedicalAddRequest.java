/*
 * Holds a medical record to add: user and doctor descriptions, result, time, images and
 * DetectionIndex records tied to orderid.
 */
package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.appointment.DetectionIndex;
import java.util.ArrayList;

public class MedicalAddRequest {
    /**
     * age is a String while gender is an int, so each is filled in its own form.
     */
    public String age;
    public String docDescribe;
    public int gender;
    public ArrayList<String> imgList;
    public long orderid;
    public ArrayList<DetectionIndex> recordsData;
    public String result;
    public String time;
    public String userDescribe;
    public String userName;
}
