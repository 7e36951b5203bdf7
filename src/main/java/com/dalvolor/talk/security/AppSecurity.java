package com.dalvolor.talk.security;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's purchase signatures. The store's public key (Base64 of an X.509 RSA key) is
 * the setting talk.iap.public_key; without it no purchase passes.
 */
public class AppSecurity {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    public static String getPublicKey() {
        return System.getProperty("talk.iap.public_key", "");
    }

    /** True only when p_strSignature is the store key's signature of p_strSignedData. */
    public static boolean verifyPurchase(String p_strSignedData, String p_strSignature) {
        String w_strKey = getPublicKey();
        if (TextUtils.isEmpty(p_strSignedData) || TextUtils.isEmpty(p_strSignature) || TextUtils.isEmpty(w_strKey))
            return false;
        try {
            byte[] w_keyBytes = Base64.decode(w_strKey, Base64.DEFAULT);
            PublicKey w_key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(w_keyBytes));
            Signature w_sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            w_sig.initVerify(w_key);
            w_sig.update(p_strSignedData.getBytes("UTF-8"));
            return w_sig.verify(Base64.decode(p_strSignature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
