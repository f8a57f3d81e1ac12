/*
 * Supplies the app icon's mipmap resource ID through one static lookup.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.R;

/**
 * 应用图标辅助类
 */
public class AppIconHelper {

    /**
     * 获取应用图标资源 ID
     */
    public static int getAppIconResId() {
        return R.mipmap.app_icon;
    }
}
