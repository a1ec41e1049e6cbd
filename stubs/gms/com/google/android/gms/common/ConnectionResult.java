/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base), which only works with the
 * Google Play services app on a phone. The stand-in client fails only when the device has no
 * LocationManager, so the result carries nothing more.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
