package com.valvivia.xinhuoanew;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvivia.xinhuoanew";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2602;
  public static final String VERSION_NAME = "2.6.02";
}
