/*
 * Holds a pre-registration for a drId: disease name, desp, images, and server name, phone and time
 * strings.
 */
package com.valdeza.ehealth.model.param;

import java.util.ArrayList;

public class PreRegistAddRequest {
    public String desp;
    public String diseaseName;
    public long drId;
    public ArrayList<String> imgList;
    public String serverName;
    public String serverPhone;
    public String serverTime;
}
