/*
 * Masks phone numbers for display by hiding four middle characters, and leaves null, empty or
 * short input unchanged.
 */
package com.evvenia.gup.utils;

import android.text.TextUtils;

public class PhoneAccountUtils {

    /** Masks the middle four digits of a phone number: 13812345678 -> 138****5678. */
    public static String getFormatPhoneNum(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 8) {
            return phone;
        }
        // Centres the hidden run. Length 11 gives start 3, so indices 3 to 6 are hidden; with an
        // odd length the extra visible character falls at the end.
        int start = (phone.length() - 4) / 2;
        return phone.substring(0, start) + "****" + phone.substring(start + 4);
    }
}
