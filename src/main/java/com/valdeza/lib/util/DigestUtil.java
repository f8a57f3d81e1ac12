/*
 * digest(String) encodes the text as UTF-8 and hands the bytes to digest(byte[]), which hashes
 * them and writes each byte as two hex characters. The result is always 32 characters.
 */
package com.valdeza.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest as lower-case hex text. */
public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // High nibble first. The mask removes the sign bits a negative byte brings, so
                // byte -1 (0xFF) gives 'f','f'.
                out[i * 2] = HEX[(md5[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[md5[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        return digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
