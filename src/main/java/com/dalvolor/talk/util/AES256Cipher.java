package com.dalvolor.talk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values the backend sends encrypted (USE_* from getUseInfo): Base64 of
 * AES-256/CBC/PKCS5Padding. The key is the UTF-8 text of the setting talk.aes.key (32
 * characters); the IV is its first 16 bytes. The backend and the app are given the same key.
 */
public class AES256Cipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The plain text, or "" when there is no key or the text does not decrypt with it. */
    public static String getDeValue(String p_strEncrypted) {
        String w_strKey = System.getProperty("talk.aes.key");
        if (w_strKey == null || w_strKey.isEmpty() || p_strEncrypted == null)
            return "";
        try {
            byte[] w_key = w_strKey.getBytes(UTF8);
            Cipher w_cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            w_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(w_key, "AES"),
                    new IvParameterSpec(Arrays.copyOf(w_key, 16)));
            byte[] w_plain = w_cipher.doFinal(Base64.decode(p_strEncrypted, Base64.DEFAULT));
            return new String(w_plain, UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
