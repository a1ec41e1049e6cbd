/*
 * Stand-in for Google Play services' LocationServices (play-services-location): the names through
 * which the app reaches the fused location provider, here handed on to Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationServices {
    /**
     * A plain Object here, where Play services has an Api.
     */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
