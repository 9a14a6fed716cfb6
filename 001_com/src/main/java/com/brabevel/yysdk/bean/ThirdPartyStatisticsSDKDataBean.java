package com.brabevel.yysdk.bean;

/**
 * Statistics settings that the server sends with a user's data.
 */
public class ThirdPartyStatisticsSDKDataBean {
}
