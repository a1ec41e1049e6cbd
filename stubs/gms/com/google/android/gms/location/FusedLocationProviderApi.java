/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which only
 * works with the Google Play services app on a phone. It hands the requests on to Android's
 * LocationManager, which delivers each fix to the PendingIntent under KEY_LOCATION_CHANGED.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public static final String KEY_LOCATION_CHANGED = LocationManager.KEY_LOCATION_CHANGED;

    /**
     * Balanced power accuracy, the priority the app asks for, is served by the network provider.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        // Returns nothing, where Play services returns a PendingResult of Status, so callers get
        // no status back.
        client.getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), callbackIntent);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        client.getLocationManager().removeUpdates(callbackIntent);
    }
}
