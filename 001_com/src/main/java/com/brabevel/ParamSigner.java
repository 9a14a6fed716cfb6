package com.brabevel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

/**
 * Signs request fields: "key=value" pairs in key order joined by "&amp;", the app key appended,
 * MD5 in lower-case hex. A null value is left out, as the request leaves that field out.
 */
public final class ParamSigner {
    private ParamSigner() {
    }

    public static String sign(SortedMap<String, ?> fields) {
        return sign(fields, SdkContext.getInstance().getAppKey());
    }

    public static String sign(SortedMap<String, ?> fields, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : fields.entrySet()) {
            if (entry.getValue() == null) continue;
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(appKey == null ? "" : appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
