package com.obbedex.services.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Hashes and hex strings for device ids, and random delays.
 */
public class DigestUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final Random RANDOM = new Random();

    /** Lower-case hex, two digits a byte; empty for null. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    /** SHA-256 of the data. */
    public static byte[] digest(byte[] data) {
        return hash("SHA-256", data);
    }

    public static byte[] md5(byte[] data) {
        return hash("MD5", data);
    }

    /** A random value from 0 up to, not including, bound; 0 for a bound below 1. */
    public static long random(long bound) {
        if (bound < 1) {
            return 0;
        }
        return (long) (RANDOM.nextDouble() * bound);
    }

    private static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
