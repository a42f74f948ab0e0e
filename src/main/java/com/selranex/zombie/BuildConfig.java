package com.selranex.zombie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hotgames.h365.vn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "h365vn";
  public static final int VERSION_CODE = 30332;
  public static final String VERSION_NAME = "3.3.32";
}
