/*
 * Holds the device and app identity values: the app type and OS codes start with fixed numbers,
 * the constructor sets the app version and device id from its arguments, and it reads the OS
 * version and device name from android.os.Build.
 */
package com.valdeza.ehealth.model.entity.user;

import android.os.Build;

/**
 * 设备信息
 */
public class Equipment {

    public long appType = 1007100L;

    public String appVer;

    public String equId;

    public long os = 1008100L;
    /**
     * 系统SDK版本和发行版本，如19,4.4.2
     */
    public String osVer = "";
    /**
     * 设备型号‘HUAWEI P10’
     */
    public String equName = "";

    public Equipment(String appVer, String equId){
        this.appVer = appVer;
        this.equId = equId;
        this.osVer = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        this.equName = Build.BRAND + " " + Build.MODEL;
    }
}
