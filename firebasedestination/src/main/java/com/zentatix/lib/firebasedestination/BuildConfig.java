package com.zentatix.lib.firebasedestination;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.zentatix.lib.firebasedestination";
  public static final String BUILD_TYPE = "release";
}
