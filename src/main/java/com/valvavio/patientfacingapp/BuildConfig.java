package com.valvavio.patientfacingapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.patientplus.sampledoctor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.0.0";
  public static final String YOUTUBE_VIDEO_API_KEY = "null";
}
