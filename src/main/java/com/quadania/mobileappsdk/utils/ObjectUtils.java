/*
 * True only for non-null text of length one or more; a lone space counts.
 */
package com.quadania.mobileappsdk.utils;

public class ObjectUtils {

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
