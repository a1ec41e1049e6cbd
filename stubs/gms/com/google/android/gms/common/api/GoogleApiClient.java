/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which only talks to the
 * Google Play services app on a phone. It serves the location API alone, through Android's own
 * LocationManager, and connects at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final LocationManager locationManager;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;

    private GoogleApiClient(Builder builder) {
        locationManager = (LocationManager) builder.context.getSystemService(Context.LOCATION_SERVICE);
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    /**
     * Reports onConnected when the device has a LocationManager, else onConnectionFailed.
     */
    public void connect() {
        if (locationManager != null) {
            if (connectionCallbacks != null) {
                // Called from within connect() itself, unlike Play services, where connect()
                // returns at once and onConnected or onConnectionFailed arrives later on the main
                // thread.
                connectionCallbacks.onConnected(null);
            }
        } else if (connectionFailedListener != null) {
            connectionFailedListener.onConnectionFailed(new ConnectionResult());
        }
    }

    /**
     * This stand-in holds no connection, so nothing is released. Updates requested with a
     * PendingIntent stay after it, as they do with Play services.
     */
    public void disconnect() {
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The location API is the only one this stand-in serves, so the API is not kept.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /**
         * Builds even when no API was added, where the Play services builder throws.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
