/*
 * Encrypts and decrypts strings with DES, turning cipher bytes into text through TextCodec.encode
 * and back through TextCodec.decode. The static methods take an explicit key, while the instance
 * methods pass the static default key. Failures are printed or logged and reported as an empty
 * string rather than thrown.
 */
package com.obbedex.services.login.share;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密
 */
public class DesCipher {

	private static String defaultKey = "CHANGEME";

	public DesCipher(String key) throws Exception {
	}

	public DesCipher() throws Exception {
		this(defaultKey);
	}

	public static String decrypt(String strIn, String key) throws UnsupportedEncodingException {
		byte[] bys = TextCodec.decode(strIn);
		// An empty string comes back when the key is null or not 8 characters long, or when
		// decoding yields no bytes.
		if (key == null || key.length() != 8 || bys == null || bys.length <= 0) {
			return "";
		}
		try {
			Cipher decryptCipher = Cipher.getInstance("DES");
			// The key bytes come from the platform default charset; "DES" alone leaves mode and
			// padding to the provider's defaults.
			decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
			byte[] decrypt = decryptCipher.doFinal(bys);
			return new String(decrypt);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 加密
	 */
	public static String encrypt(String key, String strIn) {
		try {
			Cipher cipher = Cipher.getInstance("DES");
			byte[] bys1 = key.getBytes();
			// DES needs an 8-byte key; the length is checked on the encoded bytes, not on the
			// characters.
			if (bys1 == null || bys1.length != 8) {
				Log.d("des", "desEncode: 请输入8位密码");
				return "";
			}
			Key key2 = new SecretKeySpec(bys1, "DES");
			cipher.init(Cipher.ENCRYPT_MODE, key2);
			byte[] bys2 = strIn.getBytes();
			// Empty input is rejected, so an empty result can mean either a failure or nothing to
			// encrypt.
			if (bys2 == null || bys2.length <= 0) {
				Log.d("des", "desEncode: 请输入要加密内容");
				return "";
			}
			byte[] bys3 = cipher.doFinal(bys2);
			return TextCodec.encode(bys3);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 加密
	 */
	public String encrypt(String strIn) throws Exception {
		// Always uses the static default key; the constructor's key argument is not stored.
		return encrypt(defaultKey, strIn);
	}

	/**
	 * 解密
	 */
	public String decrypt(String strIn) throws Exception {
		return decrypt(strIn, defaultKey);
	}

}
