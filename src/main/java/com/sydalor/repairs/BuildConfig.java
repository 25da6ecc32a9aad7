package com.sydalor.repairs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydalor.repairs";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.05";
  public static final int VERSION_CODE = 11;
}
