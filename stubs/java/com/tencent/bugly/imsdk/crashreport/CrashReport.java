// Stand-in for Tencent Bugly crash reporting: a plain stand-in that reports nothing. Only the members this app uses.
package com.tencent.bugly.imsdk.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
