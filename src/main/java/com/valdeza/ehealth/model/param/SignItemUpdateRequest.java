/*
 * Holds an update to item itemId at itemIndex of sign signId: plan and execution doctors and
 * times, exeDesp, isHome, and image and url lists.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class SignItemUpdateRequest {
    public String exeDesp;
    public long exeDr;
    public String exeTime;
    public List<String> imgList;
    public long isHome;
    public long itemId;
    public long itemIndex;
    public long planDr;
    public String planTime;
    public long signId;
    public List<String> urlList;
}
