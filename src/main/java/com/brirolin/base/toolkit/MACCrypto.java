/*
 * Computes an HMAC-MD5 tag of a string under a key, both read as UTF-8, and returns it as 32
 * lower-case hex characters.
 */
package com.brirolin.base.toolkit;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed message digests.
 */
public class MACCrypto {

    /** HMAC-MD5 of data under key, as lower-case hex. */
    public static String encodeMD5(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // %02x formats a negative byte as unsigned, so (byte) -1 gives "ff", and each byte
            // always yields two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
