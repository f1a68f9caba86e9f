package com.lanbevel.clientsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanbevel.clientsdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_CORE_PACKED = Boolean.parseBoolean("false");
}
