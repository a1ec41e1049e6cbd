/*
 * Keeps the tracking settings (subdomain, user id, device id and the tracking switch) as key/value
 * pairs in one private SharedPreferences file. Each static load/save pair reads or writes only its
 * own key, so no instance or setup step is needed.
 */
package net.belvezo.eintranetgpstracker.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
  private static final String PREFERENCE_FILENAME = "preferences";
  /**
   * Stored values are found by these key strings, so renaming one leaves data saved under the old
   * key unread.
   */
  private static final String URL_SUBDOMAIN = "net.belvezo.location.subdomain";
  private static final String USER_ID = "net.belvezo.location.userId";
  private static final String DEVICE_ID = "net.belvezo.location.phoneId";
  private static final String TRACKING_ENABLED = "net.belvezo.location.trackingEnabled";

  public static String loadSubdomain(Context ctx) {
    SharedPreferences prefs = getPreferences(ctx);
    // Returns null until a subdomain has been saved; user id and device id behave the same way.
    return prefs.getString(URL_SUBDOMAIN, null);
  }

  public static void saveSubdomain(Context ctx, String subdomain) {
    SharedPreferences prefs = getPreferences(ctx);
    // apply() updates the in-memory copy at once and writes to disk in the background, so a load
    // right after this call already sees the new value.
    prefs.edit().putString(URL_SUBDOMAIN, subdomain).apply();
  }

  public static String loadUserId(Context ctx) {
    SharedPreferences prefs = getPreferences(ctx);
    return prefs.getString(USER_ID, null);
  }

  public static void saveUserId(Context ctx, String userId) {
    SharedPreferences prefs = getPreferences(ctx);
    prefs.edit().putString(USER_ID, userId).apply();
  }

  public static String loadDeviceId(Context ctx) {
    SharedPreferences prefs = getPreferences(ctx);
    return prefs.getString(DEVICE_ID, null);
  }

  public static void saveDeviceId(Context ctx, String deviceId) {
    SharedPreferences prefs = getPreferences(ctx);
    prefs.edit().putString(DEVICE_ID, deviceId).apply();
  }

  public static boolean loadTrackingEnabled(Context ctx) {
    SharedPreferences prefs = getPreferences(ctx);
    // Defaults to false, so tracking counts as off when nothing has been saved yet.
    return prefs.getBoolean(TRACKING_ENABLED, false);
  }

  public static void saveTrackingEnabled(Context ctx, boolean trackingEnabled) {
    SharedPreferences prefs = getPreferences(ctx);
    prefs.edit().putBoolean(TRACKING_ENABLED, trackingEnabled).apply();
  }

  private static SharedPreferences getPreferences(Context ctx) {
    return ctx.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
  }
}
