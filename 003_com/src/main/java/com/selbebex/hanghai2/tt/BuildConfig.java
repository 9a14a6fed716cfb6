package com.selbebex.hanghai2.tt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.skymoons.hhrj2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Default";
  public static final int VERSION_CODE = 20230427;
  public static final String VERSION_NAME = "1.5.1";
  // Field from product flavor: Default
  public static final String APK_TYPE = "quick_sdk";
}
