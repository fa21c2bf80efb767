package com.pelvotix.eddmapspro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvotix.eddmapspro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "2.4.8";
  public static final int PROJECT_ID = 83;
  public static final String API_URL = "https://api.example";
  public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
}
