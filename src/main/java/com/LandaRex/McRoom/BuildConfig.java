package com.LandaRex.McRoom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Metrica.Plan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "metrica";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.0";
  public static final String SERVICEEXISTS = "false";
  public static final String ENVIRONMENT = "Metrica Plan";
}
