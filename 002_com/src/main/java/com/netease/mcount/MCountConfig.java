/*
 * Static settings shared across the package; the two intervals are in seconds, 600 and 300 by
 * default.
 */
package com.netease.mcount;

/**
 * 配置信息
 */
public class MCountConfig {
	public static boolean enabled = false;
	static long eventIntervalSeconds = 10 * 60;
	static long sessionIntervalSeconds = 5 * 60;
	static boolean defaultUploadOnly = true;
	static boolean debugMode = false;
	public static long startTime = 0;
}
