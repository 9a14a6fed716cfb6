/*
 * Persists small per-user and per-app settings as strings in one private SharedPreferences file.
 * Each key is a fixed prefix plus the caller's ids. Numbers are written with String.valueOf and
 * read back with Long.parseLong, falling back to 0.
 */
package com.obbedex.services.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {


	private static void saveString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when the save returns, and a caller
		// on the main thread blocks for the write.
		editor.commit();
	}

	private static String readString(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
				Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public static void saveFooterHelpInfo(Context activity, String key, String value) {
		saveString(activity, footerHelpKey(key), value);
	}

	/**
	 * Reads the same prefixed key that saveFooterHelpInfo writes, so the url given here must equal
	 * the key given there.
	 */
	public static String getFooterHelpInfo(Context activity, String url) {
		return readString(activity, footerHelpKey(url));
	}

	private static String footerHelpKey(String url) {
		return "footer_help_info_" + url;
	}

	public static void saveOnlineTime(Context context, String userId, String role, long time) {
		saveString(context, onlineTimeKey(userId, role), String.valueOf(time));
	}

	public static long getOnlineTime(Context context, String userId, String role) {
		String value = readString(context, onlineTimeKey(userId, role));
		// A missing entry reads as null, and Long.parseLong(null) throws NumberFormatException. An
		// absent time therefore returns 0, and so does a malformed one.
		long time = 0;
		try {
			time = Long.parseLong(value);
		} catch (NumberFormatException e) {
		}
		return time;
	}

	private static String onlineTimeKey(String userId, String role) {
		// For example, userId "u1" and role "2" give "online_time__u1__2"; a null part becomes the
		// text "null".
		return "online_time__" + userId + "__" + role;
	}

	public static void saveUploadInterval(Context context, String umid, long interval) {
		saveString(context, uploadIntervalKey(umid), String.valueOf(interval));
	}

	public static long getUploadInterval(Context context, String umid) {
		String value = readString(context, uploadIntervalKey(umid));
		long time = 0;
		try {
			time = Long.parseLong(value);
		} catch (NumberFormatException e) {
		}
		return time;
	}

	private static String uploadIntervalKey(String umid) {
		return "upload_online_time_interval__" + umid;
	}

	/** The SDK channel stored for the app id, or null. */
	public static String getSdkChannel(Context context, String appId) {
		return readString(context, "sdk_channel__" + appId);
	}
}
