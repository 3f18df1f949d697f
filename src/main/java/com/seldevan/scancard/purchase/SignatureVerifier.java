/*
 * One static check that combines Android's Base64 decoder with the standard key factory and
 * signature classes. The key text becomes an RSA public key, the bytes of the signed data are fed
 * to the verifier, and the decoded signature is checked against them.
 */
package com.seldevan.scancard.purchase;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature (SHA1withRSA) against the app's base64 X.509 RSA public key.
 */
public class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";

    /**
     * Returns false for empty input, a key or signature that does not decode, or a signature that
     * does not match signedData.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // Any failure while decoding or checking, such as malformed base64 or a key that is not
        // RSA, is caught and logged and gives false, so callers only ever get true or false.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed", e);
            return false;
        }
    }
}
