/*
 * Derives a device-bound AES key and encrypts and decrypts byte arrays with it. getDeviceId hashes
 * the Android ID, else the build serial, else a fixed placeholder, and caches the hex result.
 * getKey takes the MD5 of that hex. The encrypt and decrypt helpers run a hex key through
 * xorScramble before using it with AES/CBC/PKCS5Padding. The AES helpers report each cipher
 * failure they catch as a null result.
 */
package com.obbedex.services.data.crypto;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * Turns a hex string into key bytes by chaining: out[i] = out[i-1] XOR the low byte of (in[i]
	 * * constant), with 0x7f in place of out[-1]. Each output byte therefore depends on every
	 * earlier input byte, and the result is half the hex length, so 32 hex characters give 16
	 * bytes.
	 */
	public static byte[] xorScramble(String hex) {
		byte[] array = FileDataUtil.hexToBytes(hex);
		byte last = (byte) 0x7f;
		for (int i = 0; i < array.length; i++) {
			int cur = array[i];
			// The byte is sign-extended and the product overflows int, but the cast keeps only the
			// low 8 bits, and those depend only on the low 8 bits of both factors.
			array[i] = (byte) (last ^ (cur * 60863847));
			last = array[i];
		}
		return array;
	}

	/**
	 * The hex key is scrambled first, so encrypt and decrypt only round-trip with the same hex
	 * string. AES needs the scrambled key to be 16, 24 or 32 bytes (32, 48 or 64 hex characters);
	 * otherwise InvalidKeyException is caught and null returned.
	 */
	public static byte[] encrypt(byte[] data, String key) {
		return encryptAes(xorScramble(key), data);
	}

	public static byte[] decrypt(byte[] data, String key) {
		return decryptAes(xorScramble(key), data);
	}

	/**
	 * Passes a non-null IV array, so the 16 zero bytes that encryptAesWithIv substitutes for null
	 * are not used here.
	 */
	public static byte[] encryptWithKeyEmptyIv(byte[] data, String key) {
		return encryptAesWithIv(xorScramble(key), data, "".getBytes());
	}

	public static byte[] decryptWithKeyEmptyIv(byte[] data, String key) {
		return decryptAesWithIv(xorScramble(key), data, "".getBytes());
	}

	public static byte[] encryptAes(byte[] rawKey, byte[] cleartext) {
		return encryptAesWithIv(rawKey, cleartext, null);
	}

	/**
	 * PKCS5 padding rounds the output up to the next 16-byte multiple: a 20-byte input gives 32
	 * bytes, and a 16-byte one also gives 32. A null IV becomes 16 zero bytes, one AES block,
	 * which is what decryptAesWithIv assumes for null too.
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encryptAesWithIv(byte[] rawKey, byte[] cleartext, byte[] rawIv) {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		IvParameterSpec iv = null;
		if (rawIv == null) {
			iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		} else {
			iv = new IvParameterSpec(rawIv);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			return cipher.doFinal(cleartext);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (InvalidAlgorithmParameterException e) {
		}
		// Reached only after one of the caught cipher exceptions, so callers must check for null.
		return null;
	}

	public static byte[] decryptAes(byte[] rawKey, byte[] encrypted) {
		return decryptAesWithIv(rawKey, encrypted, null);
	}

	/**
	 * Needs the same key and IV as encryption, with null again meaning 16 zero bytes. A mismatch
	 * typically fails the padding check in doFinal, and that BadPaddingException becomes a null
	 * result.
	 */
	public static byte[] decryptAesWithIv(byte[] rawKey, byte[] encrypted, byte[] rawIv) {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		IvParameterSpec iv = null;
		if (rawIv == null) {
			iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		} else {
			iv = new IvParameterSpec(rawIv);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			return cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (InvalidAlgorithmParameterException e) {
		}
		return null;
	}

	/**
	 * Filled by the first getDeviceId call and returned by every later one without reading the
	 * Context, so the id stays fixed for the process.
	 */
	private static String deviceId = null;

	public static final String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		// The source prefix keeps an Android ID from hashing the same as an equal serial string.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (notNull(androidId)) {
			androidId = "ANDROID_ID_4_LOGIN:" + androidId;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String tempAndroidId = getSerialNumber();
			androidId = tempAndroidId == null ? null : "BUILD_SERIAL_4_LOGIN:" + tempAndroidId;
		}
		if (androidId == null) {
			androidId = "NULL_ID_4_LOGIN: (null)";
		}

		// Hashed by FileDataUtil.digest, which returns the bytes unchanged if its algorithm is
		// unavailable, then kept as lowercase hex.
		byte[] bytes = FileDataUtil.digest(androidId.getBytes());

		deviceId = FileDataUtil.bytesToHex(bytes);
		return deviceId;
	}

	/**
	 * The key the stores and file caches encrypt with: the MD5 of this device's id, as 32 hex
	 * characters, so xorScramble makes a 16-byte AES key of it.
	 */
	public static String getKey(Context context) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return FileDataUtil.bytesToHex(md.digest(getDeviceId(context).getBytes()));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	// Whether the Android ID is usable as a device identifier
	private static boolean notNull(String androidId) {
		// Accepts an id only if it is non-null, non-empty and at least 15 characters long.
		return androidId != null && !androidId.equals("") && !androidId.equals("") && androidId.length() >= 15;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getSerialNumber() {
		// Rejects a serial that is missing, under 10 characters, or made only of '0' characters.
		if (Build.SERIAL == null || Build.SERIAL.length() < 10 || Build.SERIAL.replace("0", "").equals("")) {
			return null;
		} else {
			return Build.SERIAL;
		}
	}


	/**
	 * A random, version 4 UUID in its 36-character hyphenated form.
	 */
	public static String generateUuid() {
		UUID uuid = UUID.randomUUID();
		String uuidName = uuid.toString();
		return uuidName;
	}
}
