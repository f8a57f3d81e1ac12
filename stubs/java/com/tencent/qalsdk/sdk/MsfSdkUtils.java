// Stand-in for the Tencent QAL SDK helper: a plain stand-in. Only the members this app uses.
package com.tencent.qalsdk.sdk;

import android.content.Context;

public class MsfSdkUtils {
    /** The app runs in a single process here, so it is always the main one. */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
