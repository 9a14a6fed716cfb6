/*
 * Checks whether the MD5 of the app's first signing certificate matches any entry in a
 * pipe-separated list of hex digests. verifySignatures splits the list, and matchSignatures
 * computes the local digest once. It then compares that digest case-insensitively with each
 * non-empty entry after trimming, and logs both sides.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.security.MessageDigest;

public class SignatureVerifier {

    /**
     * On any exception, such as a missing package or empty signature array, the local digest
     * becomes an empty string.
     */
    private static String getLocalSignatureMd5() {
        String localMd5;
        try {
            Context context = Api.getInstance().getApplication().getBaseContext();
            String thisPackage = context.getPackageName();
            PackageInfo p = context.getPackageManager().getPackageInfo(thisPackage, PackageManager.GET_SIGNATURES);

            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            mMessageDigest.update(p.signatures[0].toByteArray());
            localMd5 = toHexString(mMessageDigest.digest());
        } catch (Exception e) {
            Lgs.e(e);
            localMd5 = "";
        }
        Lgs.v("local", localMd5);
        return localMd5;
    }

    private static String toHexString(byte[] byteArray) {
        if (byteArray == null) {
            return "";
        }
        final StringBuilder hexString = new StringBuilder(byteArray.length * 2);
        for (byte aByteArray : byteArray) {
            // Each byte becomes two lowercase hex digits, padded with a leading zero below 16,
            // e.g. 0x05 gives "05" and 0xAB gives "ab".
            String s = Integer.toString(aByteArray & 0xFF, 16).toLowerCase();
            if (s.length() == 1) {
                hexString.append("0");
            }
            hexString.append(s);
        }
        return hexString.toString().trim();
    }

    public static boolean verifySignatures(String signatures) {
        // String.split drops trailing empty strings, so "a|b|" yields ["a","b"]; empty strings
        // left in the middle are skipped during matching.
        String[] parts = signatures.split("\\|");
        return matchSignatures(parts);
    }

    private static boolean matchSignatures(String[] signaturesMd5) {
        String localMd5 = getLocalSignatureMd5();
        for (String md5 : signaturesMd5) {
            Lgs.v("server", md5);
            if (TextUtils.isEmpty(md5)) {
                continue;
            }

            if (md5.trim().equalsIgnoreCase(localMd5)) {
                return true;
            }
        }
        return false;
    }

}
