package com.valdeza.ehealth.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uris for local files that can be handed to other apps (camera, crop, installer). From Android 7
 * on they go through the app's FileProvider (authority "<package>.fileprovider"), before that
 * they are plain file:// uris. getFileUri and getUri are the same call for a path.
 */
public class FileUtil {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(String path, Context context) {
        return getUriForFile(context, new File(path));
    }

    public static Uri getUri(String path, Context context) {
        return getFileUri(path, context);
    }

    /** The file's absolute path. */
    public static String getFilePath(Context context, File file) {
        return file.getAbsolutePath();
    }
}
