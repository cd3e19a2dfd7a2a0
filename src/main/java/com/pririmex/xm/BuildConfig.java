package com.pririmex.xm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pririmex.xm";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean TEST_UI = false;
  public static final boolean USE_STAGING = false;
  public static final int VERSION_CODE = 1530;
  public static final String VERSION_NAME = "2.62.0";
}
