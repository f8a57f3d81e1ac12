/*
 * A single static pass-through, so any result or exception comes from FileUtil2 itself.
 */
package com.valdeza.ehealth.util;

import android.content.Context;
import android.net.Uri;

public class UriPathUtil {

    /** Same as {@link FileUtil2#getPath(Context, Uri)}. */
    public static String getPath(Context context, Uri uri) {
        return FileUtil2.getPath(context, uri);
    }
}
