package com.telrolio.pinelawn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telrolio.santarosa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "santaRosa";
  public static final int VERSION_CODE = 165;
  public static final String VERSION_NAME = "1.6";
  // Field from product flavor: santaRosa
  public static final String clientId = "YOUR_CLIENT_ID";
  public static final String clientSecret = "YOUR_CLIENT_SECRET";
  // Field from product flavor: santaRosa
  public static final String mobileAppName = "Sample Memorial Park";
  public static final int organizationId = 477;
  // Field from product flavor: santaRosa
  public static final String website = "http://www.memorial-park.example/";
}
