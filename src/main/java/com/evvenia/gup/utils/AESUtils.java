/*
 * Encrypts and decrypts short strings with AES in CBC mode with PKCS5 padding, using a fixed
 * 16-byte key and IV, and carries the cipher text as Base64 without line breaks. Each call builds
 * a fresh Cipher through cipher(), so calls share no state. Empty input and any failure both come
 * back as an empty string.
 */
package com.evvenia.gup.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC for the names kept in shared preferences (Base64 text).
 */
public class AESUtils {
    /**
     * These 16 ASCII characters give a 128-bit AES key. The IV below must also be exactly 16
     * bytes, one AES block.
     */
    private static final byte[] KEY = "evvenia.gup.key1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "evvenia.gup.iv01".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** "" for empty input or text that is not this class's cipher text. */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
