package com.valdeza.lib.crypto;

/** Same digest as {@link com.valdeza.lib.util.DigestUtil}, under this package's name. */
public class DigestUtil {

    public static String digest(String text) {
        return com.valdeza.lib.util.DigestUtil.digest(text);
    }
}
