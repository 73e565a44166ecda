package com.qb.ad.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.qb.ad.sdk";
  public static final String LIBRARY_PACKAGE_NAME = "com.qb.ad.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  // 项目是否使用离线数据
  public static final Boolean IS_LOCAL_MODE=false;

  public static final String SDK_VERSION="V2.6";
  public static final String HOST_IP = "http://adapi.adhost.example/adservice/";

}
