package com.ixvoza.usagemanger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvoza.usagemanger";
  public static final String CONTENT_AUTHORITY = "com.ixvoza.provider.usage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VodafoneLive";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "2.3.2";
  public static final boolean live = true;
  public static final boolean needCrashTest = true;
  public static final boolean needLogging = false;
}
