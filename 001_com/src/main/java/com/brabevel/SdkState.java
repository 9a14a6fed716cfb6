package com.brabevel;

import java.util.HashMap;

/**
 * Process-wide state of the signed-in user and device.
 */
public class SdkState {
    /** Device facts uploaded once after init. */
    public static HashMap<String, String> startupInfo = new HashMap<>();
    /** 1 once the account is real-name verified. */
    public static int idCardStatus = 0;
    public static String mobile = "";
    public static String uid = "";
    public static String wxId = "";
    public static String deviceId = "";
    public static String gameId = "";
}
