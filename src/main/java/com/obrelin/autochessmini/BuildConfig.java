package com.obrelin.autochessmini;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.autochessmini.google";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lyOverseas";
  public static final int VERSION_CODE = 1062;
  public static final String VERSION_NAME = "2.6.0";
  public static final String app_id = "YOUR_APP_ID";
  public static final String bugly_appid = "YOUR_BUGLY_APP_ID";
  public static final String channelId = "lyOverseas";
  public static final String clientId = "";
  public static final Boolean globalEnv = false;
  public static final String globalAppid = "YOUR_GLOBAL_APP_ID";
  public static final String globalOrientation = "0";
  public static final Boolean isOpenMine = true;
  public static final Boolean isPayDebug = false;
  public static final Boolean isShowFloatView = false;
  public static final Boolean isXsollaSandbox = false;
  public static final Boolean permission = true;
  public static final String payCurrencyCode = "";
  public static final String productType = "";
  public static final String redirectUri = "";
  public static final String skuId = "";
  public static final String wJson = "";
  public static final Integer xsollaProjectId = 276342;
}
