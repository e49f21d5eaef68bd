package com.vellalor.driver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.anxin.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anxin";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "5.1.8";
  public static final String SERVER_URl = "http://admin.example/";
  public static final String Telteria_URl = "https://realtime.example/";
  public static final String Telteria_BEFSUF = "";
  public static final String Telteria_suf = "";
  public static final String ProviderURI = "com.anxin.driver.provider.myprovider";
  public static final String KILOMETERS = "公里数";
  public static final String COMPANY = "大理白族自治州";
  public static final String APPNAME = "示例出行";
  public static final String DJNAME = "示例出行";
  public static final String TRAJECTORY = "轨迹";
  public static final boolean ACTION_COMPANY = false;
  public static final boolean CHICK_NEARDRIVER = true;
  public static final boolean LOG_DEBUG = false;
}
