package com.obbedex.services.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks the signature the game's server put on a pay request: the hex HMAC-SHA256, keyed with the
 * app key, of app id, matrix token and data joined by '&'. A request without data and signature
 * carries nothing to check.
 */
public class SignatureVerifier {
    private static volatile boolean verified;

    /** True when data or signature is given and the signature does not match. */
    public static boolean isInvalid(String appId, String appKey, String matrixToken, String data, String sign) {
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(sign)) {
            verified = false;
            return false;
        }
        boolean valid = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(sign)
                && sign.equalsIgnoreCase(sign(appKey, appId + "&" + matrixToken + "&" + data));
        verified = valid;
        return !valid;
    }

    /** True after the last check found a matching signature. */
    public static boolean isVerified() {
        return verified;
    }

    static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return DigestUtils.toHex(mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
