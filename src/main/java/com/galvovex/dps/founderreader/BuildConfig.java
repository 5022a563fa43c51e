package com.galvovex.dps.founderreader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvovex.dps.founderreader";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 322301;
  public static final String VERSION_NAME = "3.2.23.01_20240806";
  public static final String OAK = "YOUR_OAK_KEY";
}
