/*
 * Checks email shape with a fixed pattern and splits strings, both treating null as no input.
 */
package com.quadania.mobileappsdk.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(CharSequence input) {
        return input != null && EMAIL.matcher(input).matches();
    }

    /**
     * The pieces of str split by the regex; an empty array for an empty string.
     */
    public static String[] getSplits(String str, String regex) {
        if (str == null || str.length() == 0) return new String[0];
        // The regex is a pattern, so "|" must be passed as "\\|"; trailing empty pieces are
        // dropped, as String.split does.
        return str.split(regex);
    }
}
