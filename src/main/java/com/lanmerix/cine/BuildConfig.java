package com.lanmerix.cine;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanmerix.emax";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "emacs";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "3.8.88.1";
  public static final String PREFIX_TOPIC = "";
}
