/*
 * Computes the event signature as md5 over a canonical string built from the map, so the same
 * entries give the same hex text whatever the map's iteration order.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs an event: md5 (lower-case hex) of "key=value" pairs sorted by key and joined by "&",
 * leaving out a "sign" entry.
 */
public final class GADCMd5 {

    private GADCMd5() {
    }

    public static String md5(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by key; e.g. {b=2, a=1, sign=x} becomes "a=1&b=2". A null
        // key throws here, and a null value is appended as "null".
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(map).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Masking to 0..255 with %02x keeps each byte at two digits, giving 32 characters in
            // all.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // Checked failures come out unchecked, so callers need no try.
            throw new RuntimeException(e);
        }
    }
}
