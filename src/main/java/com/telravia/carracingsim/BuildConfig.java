package com.telravia.carracingsim;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telravia.carracingsim";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.17.2";
  public static final int VERSION_CODE = 35;
}
