package com.lanbevel.aidl;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanbevel.aidl";
  public static final String BUILD_TYPE = "release";
}
