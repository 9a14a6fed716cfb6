package com.obbedex.services.login.share;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Turns the cipher bytes of the shared login store into text (Base64) and back.
 */
public class TextCodec {

	public static String encode(byte[] data) throws UnsupportedEncodingException {
		return new String(Base64.encode(data, Base64.NO_WRAP), "UTF-8");
	}

	/**
	 * Returns null for null or malformed text.
	 */
	public static byte[] decode(String text) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		try {
			return Base64.decode(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
