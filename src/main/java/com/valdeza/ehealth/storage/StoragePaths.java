/*
 * Constants for the app's directory tree on external storage. Each path is built from the one
 * before it and fixed when the interface is first loaded; createStorageDirs creates these
 * directories.
 */
package com.valdeza.ehealth.storage;

import android.os.Environment;

public interface StoragePaths {
    String externalRoot = Environment.getExternalStorageDirectory().getPath();
    String appDir = externalRoot + "/ehealth/";
    String imageDir = appDir + "image/";
    /**
     * Nested inside imageDir, e.g. externalRoot + "/ehealth/image/cache/"; every path ends with a
     * slash so file names can be appended directly.
     */
    String cacheDir = imageDir + "cache/";
    String audioDir = appDir + "audio/";
    String shareDir = appDir + "share/";
}
