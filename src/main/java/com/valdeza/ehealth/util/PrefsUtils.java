/*
 * Wraps SharedPreferences access for the app. Every helper except getPrefs reads or writes the one
 * private file named in getDefaultPrefs, so the name is shared state across callers. Writes use
 * apply(), which queues them instead of committing before the method returns.
 */
package com.valdeza.ehealth.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 内部使用的Prefs工具类
 */
public class PrefsUtils {
    /**
     * 快速获取一个SharedPreferences
     */
    public static SharedPreferences getDefaultPrefs(Context ctx) {
        // Every default-file helper depends on this file name, so changing it loses access to
        // values already stored.
        return getPrefs(ctx, "isat_ceceielts");
    }

    /**
     * 直接指定Pref文件名, 获取一个SharedPreferences
     */
    public static SharedPreferences getPrefs(Context ctx, String prefName) {
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 标识用户使用过引导页面
     */
    public static void markGuideShown(Context ctx) {
        SharedPreferences sp = getDefaultPrefs(ctx);
        SharedPreferences.Editor editor = sp.edit();
        // Code that checks the guide key must treat false as the marker this method writes.
        editor.putBoolean("guide", false);
        editor.apply();
    }

    /** 存入这个字符串到相应Key中, 方便从SharedPreferences中取出 */
    public static void savePref(Context ctx, String key, String val) {
        SharedPreferences sp = getDefaultPrefs(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static String getStringPref(Context ctx, String key) {
        SharedPreferences sp = getDefaultPrefs(ctx);
        // Returns null when the key was never saved through savePref or any other writer.
        return sp.getString(key, null);
    }
}
