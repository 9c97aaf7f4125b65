/*
 * String digests and the sorted form of a parameter map, with all hex in lower case.
 */
package com.galravex.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5Util {

    /**
     * The map sorted by key in its {a=1, b=2} form.
     */
    public static String getParamsSerializeString(Map<String, Object> map) {
        // Sorted by String order, so upper case comes first: {b=1, B=2} gives {B=2, b=1}. A null
        // key throws.
        return new TreeMap<>(map).toString();
    }

    public static String hmacSha1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Forty hex characters, from the 20-byte HMAC-SHA1.
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(String data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A byte is formatted as unsigned, so -1 gives ff. AbsBaseRequest's Content-MD5 uses
            // upper case instead.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
