/*
 * A new Mac is created on each call, so calls share no state. The result is the raw 20-byte
 * digest, not hex text.
 */
package com.valdeza.ehealth.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signature: HMAC-SHA1 of the UTF-8 text under the key. */
public class SignUtil {

    private static final String ALGORITHM = "HmacSHA1";

    public static byte[] sign(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key comes out as an unchecked exception, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
