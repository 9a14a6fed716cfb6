/*
 * Holds the string codes shared by the bridge and the script layer. Inbound command names are
 * compared with equals in JavaBridgeManage, and reply codes are sent back as the part before '|'.
 * The class carries only constants and cannot be instantiated.
 */
package com.selbebex.bridge;

public class BridgeManageConfig {
    /**
     * All three of these int constants are 0.
     */
    public static final int AppLovinLuaCall = 0;
    public static final int SystemShareLuaCall = 0;
    public static final int GooglePayLuaCall = 0;
    /**
     * Private, so the class is used only through its static fields.
     */
    private BridgeManageConfig(){

    }

    public static final String STATUS_PAY_SUCCESS = "2001";
    public static final String STATUS_LOGOUT_SUCCESS = "0";

    /**
     * Codes must stay unique, because dispatch takes the first match and a duplicate would hide
     * the later branch; most follow the sdkNNN form, while the QUCIK_ codes are their own names.
     */
    public static final String TestMark = "sdk000"; //测试
    public static final String LaunchTime = "sdk996";
    public static final String AppsFlyerMark = "sdk004";
    public static final String TalkingDataMark = "sdk002";
    public static final String FacebookMark = "sdk003";
    public static final String SystemShareMark = "sdk001";
    public static final String AppLovinMark = "sdk005";
    public static final String VisitorLandMark= "sdk006";
    public static final String WechatLandMark= "sdk007";
    public static final String QQLandMark= "sdk009";
    public static final String StopCallBackMark= "sdk010";
    public static final String WeChatPayMark= "sdk103";
    public static final String AliPayMark= "sdk104";
    public static final String GooglePayMark= "sdk101";
    public static final String SDKJoinQQGroup= "SDKJoinQQGroup";
    /**
     * Device queries answered in JavaBridgeManage's switch: network type, battery percent, and
     * version as versionName|versionCode.
     */
    public static final String SYSTEM_NETTYPE = "sdk300";
    public static final String SYSTEM_BATTERY = "sdk301";
    public static final String PACKAGE_VERSION = "sdk302";

    public static final String ACTION_GET_IMEI = "sdk998";
    /**
     * Asks for the channel; the reply carries BuildConfig.APK_TYPE.
     */
    public static final String ChannelIDMark = "sdk999";

    /**
     * These values are matched literally, spelling included, so the script side must send exactly
     * the same strings.
     */
    public static final String QUCIK_INIT = "QUCIK_INIT";
    public static final String QUCIK_LOGIN = "QUCIK_LOGIN";
    public static final String QUCIK_CUSTOMER = "QUCIK_CUSTOMER";
    public static final String QUCIK_LOGIN_OUT = "QUCIK_LOGIN_OUT";
    public static final String QUCIK_LOGIN_EXIT = "QUCIK_LOGIN_EXIT";
    public static final String QUCIK_SWITCH_ACCOUNT = "QUCIK_SWITCH_ACCOUNT";
    public static final String QUCIK_LOGIN_CANCEL = "QUCIK_LOGIN_CANCEL";
    public static final String TALKING_DATA_INIT ="TALKING_DATA_INIT";
    public static final String QUCIK_INIT_OVER = "QUCIK_INIT_OVER";

    public static final String quickPayMark= "sdk150";

    /**
     * Codes from sdk1001 on are used in both directions: SDKInitSuccess and SDKBackKey are sent to
     * the script, while the role codes arrive from it.
     */
    public static final String SDKInitSuccess = "sdk1001";
    public static final String SDKLogin = "sdk1002";
    public static final String SDKBackKey = "sdk1003";
    public static final String SDKLoginOut = "sdk1004";
    public static final String SDKLoginOutSuccess = "sdk1005";
    public static final String SDKQuit = "sdk1006";
    public static final String SDKQuitSuccess = "sdk1007";

    /**
     * Role create, login and level-up commands; the param each carries goes unchanged to the
     * activity's setRoleInfo.
     */
    public static final String SDKCreateRole = "sdk1008";
    public static final String SDKLoginRole = "sdk1009";
    public static final String SDKLevelUpRole = "sdk1010";
    public static final String SDKHasExitUI = "sdk1011";
    public static final String SDKShushuInit = "sdk1012";
    public static final String SDKOpenPlayerCenter = "sdk1013";
    public static final String SDKVirtualPay = "sdk1014";

}
