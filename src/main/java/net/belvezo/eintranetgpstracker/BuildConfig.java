package net.belvezo.eintranetgpstracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "net.belvezo.location";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final String URL_BASE = "https://tracker.example";
  public static final String APP_NAME = "belveZo location";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.3";
  public static final int TRACKING_INTERVAL = 600000;
  public static final int TRACKING_FASTEST_INTERVAL = 40000;
  public static final int TRACKING_BOOT_DELAY = 20000;
  public static final int TRACKING_MIN_DISTANCE_CHANGE = 0;
}
