package com.quanonia.appsflyer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.quanonia.appsflyer";

  public static final boolean AGQ_ENABLED = false;
  public static final boolean OBB_DOWNLOADER = true;
  public static final String ACTIVITY_NAME = "com.quanonia.application.MainActivity";
  public static final boolean CHECK_LICENSE = true;
  public static final boolean MULTITHREADED = true;
  public static final boolean DEBUGABLE = false;
public static final int VERSION_CODE = -1;
public static final String VERSION_NAME = "";
public static final String BUILD_TYPE = "Final";
public static final String JAVA_LOG_TAG = "krm" + "_java";
public static final String RESOURCES_PACKAGE_NAME = "com.quanonia.heroes";

public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm36h9Igw7JmeZqdwy4FpyowiiRQvuYhUJZQ4vDkFuOF13oOSa3RXkhJmUtFOKR5qb137gmgsfOih0THL9Z3H8KviE+rfSpx4kbBm+LvJIWili6kdJXYlrRQQ53Ik0HQ5OeM04Iq5eOln2nMXerHARYaIet7L2VMSnku9wd46FS3NCbGKO62D5FvJKcfdIEHtc/UgYc6tHb0QyyazQfghEbllayj9cI6SWUPsOcy+3KZoZ+XMHRFN3+ZjzFgPojMm/6zY/WZUtMeUj6tjR3FO09Bi3vzXFbEG/n7bB4X7+HbT1Vxh3dpShtXhuVRhiLu4obCtqP6a+girWMgktzknNwIDAQAB";
public static final String PUSH_API_ID = "YOUR_PUSH_SENDER_ID";
public static final String LIB_NAME = "" + "brutalblade";
public static final int OBB_VERSION_CODE = 20701001;
public static final boolean FULL_APK = false;
}
