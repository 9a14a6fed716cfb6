/*
 * Posts stored records to the analytics endpoints as JSON. Each upload turns the valid records
 * into a JSON array and returns early if that array is empty. It then wraps the array, passed
 * through encodeBody, with the app key and device identifiers, and posts it. Anything other than
 * HTTP 200/201 followed by a response "code" of 0 is raised as ApiCallException. The identifiers
 * are read once in the constructor and reused by every call on the instance.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.log.AppKeyReader;
import com.netease.mcount.log.EventRecord;
import com.netease.mcount.log.LogRecord;
import com.netease.mcount.log.SessionRecord;
import com.netease.mcount.net.FetchUrl;
import com.netease.mcount.util.Base64;
import com.netease.mcount.util.DeviceId;
import com.netease.mcount.util.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
	private String appKey;
	private String appUniqueId;
	private String deviceId;
	private Context context;
	
	public static final class ApiCallException extends Exception {
		private static final long serialVersionUID = -6597058510413884996L;
		/**
		 * Stays empty for a bad HTTP status or a transport failure; otherwise it holds the
		 * server's description or the JSON parse message.
		 */
		public String mApiErrorMessage = "";
		
		public ApiCallException() {
		}
		public ApiCallException(String msg) {
			mApiErrorMessage = msg;
		}
	}
	
	public ServerApi(Context context) {
		this.context = context;
		this.appKey = new AppKeyReader(context).getAppKey();
		this.deviceId = DeviceId.getDeviceInfo(context);
		// The unique id is given the same value as the device id.
		this.appUniqueId = deviceId;
	}
	
	
	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json");
		return headers;
	}
	
	/**
	 * Uploads the given event records.
	 */
	public void uploadEvents(List<LogRecord> events) throws ApiCallException {
		JSONArray recordArray = buildRecordArray(events);
		// The array is empty when the list is null or empty, or when every record is null or
		// invalid. Returning normally here lets EventUploader treat the slice as sent and remove
		// it.
		if (recordArray.length() < 1) {
			return;
		}
		
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("app_key", appKey);
			bodyJson.put("app_unique_id", appUniqueId);
			bodyJson.put("device_id", deviceId);
			bodyJson.put("sdk_version", "0.9.2");
			bodyJson.put("events", encodeBody(recordArray));
		} catch (JSONException ex) {
			// A failure while building the body is only logged and the method returns normally, so
			// the caller still removes these records from the store.
			Logger.logException(ex);
			return;
		}
		
		try {
			FetchUrl.FetchResult resp = FetchUrl.fetch("https://analytics.example/record", 
										buildHeaders(), 
										bodyJson, 
										30000, 
										30000);
			// Both 200 and 201 count as success. The body must then parse as JSON with an integer
			// "code"; if it is missing or malformed, the JSONException is turned into
			// ApiCallException below.
			if (resp.statusCode != 200 && resp.statusCode != 201) {
				throw new ApiCallException();
			}
			JSONObject responseJson = new JSONObject(new String(resp.body));
			
			int statusCode = responseJson.getInt("code");
			if (statusCode != 0) {
				String msg = responseJson.optString("description");
				throw new ApiCallException(msg);
			}
			
		} catch (FetchUrl.FetchUrlException ex) {
			throw new ApiCallException();
		} catch (JSONException ex) {
			throw new ApiCallException(ex.getMessage());
		}
	}

	/**
	 * Uploads the given session records.
	 */
	public void uploadSessions(List<LogRecord> sessions) throws ApiCallException {
		JSONArray recordArray = buildRecordArray(sessions);
		if (recordArray.length() < 1) {
			return;
		}
		
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("app_key", appKey);
			bodyJson.put("app_unique_id", appUniqueId);
			bodyJson.put("device_id", deviceId);
			bodyJson.put("sdk_version", "0.9.2");
			// Same flow as uploadEvents, differing only in the payload key and the endpoint.
			bodyJson.put("session_info", encodeBody(recordArray));
		} catch (JSONException ex) {
			Logger.logException(ex);
			return;
		}
		
		try {
			FetchUrl.FetchResult resp = FetchUrl.fetch("https://analytics.example/session", 
										buildHeaders(), 
										bodyJson, 
										30000, 
										30000);
			if (resp.statusCode != 200 && resp.statusCode != 201) {
				throw new ApiCallException();
			}
			JSONObject responseJson = new JSONObject(new String(resp.body));
			
			int statusCode = responseJson.getInt("code");
			if (statusCode != 0) {
				String msg = responseJson.optString("description");
				throw new ApiCallException(msg);
			}
			
		} catch (FetchUrl.FetchUrlException ex) {
			throw new ApiCallException();
		} catch (JSONException ex) {
			throw new ApiCallException(ex.getMessage());
		}
	}
	
	
	/**
	 * A record that is neither EventRecord nor SessionRecord gives an empty object. If a put
	 * fails, the error is logged and the partly filled object is still returned. An event's value
	 * is sent as a long, and value and segmentation are left out when null.
	 */
	private JSONObject toJson(LogRecord raw) {
		JSONObject json = new JSONObject();
		
		try {
			if (raw instanceof EventRecord) {
				EventRecord entry = (EventRecord)raw;
				json.put("key", entry.eventId);
				json.put("timestamp", entry.timestamp);
				if (entry.value != null)
					json.put("value", entry.value.longValue());
				if (entry.segmentation != null)
					json.put("segmentation", entry.segmentation);
			} else if (raw instanceof SessionRecord) {
				SessionRecord entry = (SessionRecord)raw;
				json.put("session_id", entry.sessionId);
				json.put("timestamp", entry.timestamp);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		return json;
	}
	
	private JSONArray buildRecordArray(List<LogRecord> records) {
		JSONArray recordArray = new JSONArray();
		
		if (records == null || records.size() < 1) {
			return recordArray;
		}
		
		for (LogRecord record : records) {
			// Null and invalid records are skipped, so the array can be shorter than the list.
			if (record == null || !record.isValid())
				continue;
			
			JSONObject recordJson = toJson(record);
			recordArray.put(recordJson);
		}
		
		return recordArray;
	}
	
	// Base64-encodes the records and shifts each character by -1/+1 alternately
	private String encodeBody(final JSONArray recordArray) {
		byte[] buf = recordArray.toString().getBytes();
		String code = Base64.encodeToString(buf, 0); 
		char[] arr = code.toCharArray();
		// Even indexes drop by one char code and odd indexes rise by one, e.g. "QUJD" becomes
		// "PVIE".
		for (int i = 0; i < arr.length; ++i) {
			int shift = (0 == i % 2) ? -1 : 1;
			arr[i] += shift;
		}
		return new String(arr);
	}
}
