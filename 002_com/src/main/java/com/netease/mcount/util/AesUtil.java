/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key derived
 * from a seed string. encrypt and decrypt pass deriveKey's output and a constant IV to encryptAes
 * and decryptAes. Those two report any cryptographic failure by returning null instead of
 * throwing.
 */
package com.netease.mcount.util;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * 返回AES密钥数据
     */
    public static byte[] deriveKey(String seed) {
        // The key is as long as the decoded seed, so the seed must decode to 16, 24 or 32 bytes.
        // Any other length makes cipher init fail and the callers return null.
        byte[] bytesSeed = Logger.decode(seed);
        // 每个字节乘以常数后与上一个结果字节异或，起始值为 0x7F
        byte x = (byte) 0x7F;
        int y = 60863847;
        for (int i = 0; i < bytesSeed.length; i++) {
            // Each output byte is the input byte times y, cut to 8 bits and XORed with the
            // previous output byte, so every key byte depends on all earlier ones. For a first
            // seed byte of 1, 60863847 ends in byte 0x67, and 0x7F ^ 0x67 gives 0x18.
            bytesSeed[i] = (byte) (x ^ ((int) bytesSeed[i]) * y);
            x = bytesSeed[i]; // 迭代处理
        }
        return bytesSeed;
    }

    public static byte[] encrypt(byte[] data, String seed) {
        // Both directions must use the same seed, because the key is derived again on every call
        // and the IV bytes never change.
        return encryptAes(AesUtil.deriveKey(seed), data, "1a8b3292l1w08fe2".getBytes());
    }

    public static byte[] decrypt(byte[] data, String seed) {
        return decryptAes(AesUtil.deriveKey(seed), data, "1a8b3292l1w08fe2".getBytes());
    }

    @SuppressLint("TrulyRandom")
    public static byte[] encryptAes(byte[] key, byte[] data, byte[] iv) {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // A null iv falls back to sixteen zero bytes. A non-null iv must be 16 bytes, or init
        // throws InvalidAlgorithmParameterException and null is returned.
        IvParameterSpec zeroIv = (iv == null ? new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}) : new IvParameterSpec(iv));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, zeroIv);
            byte[] encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            // 加密失败时返回 null
        }
        return null;
    }

    public static byte[] decryptAes(byte[] key, byte[] data, byte[] iv) {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec zeroIv = (iv == null ? new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}) : new IvParameterSpec(iv));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, zeroIv);
            // A ciphertext whose length is not a multiple of 16, or padding that does not check
            // out as usually happens with a wrong key, ends in the catch below. Callers see only
            // null and cannot tell the causes apart.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            // 解密失败时返回 null
        }
        return null;
    }
}
