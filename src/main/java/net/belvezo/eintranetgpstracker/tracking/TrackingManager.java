/*
 * startTracking or stopTracking records the action, context and callback in fields, then opens a
 * client. onConnected later reads those fields to decide what to run. Both start and stop build
 * the same service PendingIntent, which lets stop remove exactly the registration that start made.
 * Results come back only through OnFailedActionCallback.
 */
package net.belvezo.eintranetgpstracker.tracking;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.belvezo.eintranetgpstracker.BuildConfig;
import net.belvezo.eintranetgpstracker.services.LocationUpdatesService;

/**
 * Starts or stops fused-location updates delivered to LocationUpdatesService. Each call builds and
 * connects a new GoogleApiClient, and the requested action runs only once that client is
 * connected. The client is disconnected once the action has run.
 */
public class TrackingManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  /**
   * Replaced on every startTracking or stopTracking call and read when the connection arrives, so
   * one instance serves one pending request at a time.
   */
  private OnFailedActionCallback callback;
  private GoogleApiClient client;

  private static final int ACTION_START = -1;
  private static final int ACTION_STOP = -2;
  /**
   * The initial value 0 matches neither case, so a connection without a recorded action only
   * disconnects.
   */
  private int action = 0;

  private Context context;

  /**
   * Returns before anything happens; success or failure arrives later through the callback. A null
   * ctx throws here, whereas stopTracking has no such check.
   */
  public void startTracking(Context ctx, OnFailedActionCallback callback) {
    if (ctx == null) {
      throw new IllegalArgumentException("invalid input param");
    }
    this.context = ctx;
    this.callback = callback;
    action = ACTION_START;
    buildGoogleApiClient(ctx);
  }

  private void buildGoogleApiClient(Context ctx) {
    client = new GoogleApiClient.Builder(ctx).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    client.connect();
  }

  public void stopTracking(Context ctx, OnFailedActionCallback callback) {
    this.context = ctx;
    this.callback = callback;
    action = ACTION_STOP;
    buildGoogleApiClient(ctx);
  }

  private PendingIntent getPendingIntent(Context ctx) {
    Intent serviceIntent = new Intent(ctx, LocationUpdatesService.class);
    // Both calls use the same service intent and request code 0, so each gets a matching
    // PendingIntent. That match is what lets removeLocationUpdates find the registration made by
    // start.
    return PendingIntent.getService(ctx.getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    Log.i(getClass().getSimpleName(), "connected");
    switch (action) {
      case ACTION_START:
        start();
        break;
      case ACTION_STOP:
        stop();
        break;
    }
    // Updates requested with a PendingIntent keep going to the service after disconnecting, so the
    // client is only needed for the single request or removal.
    client.disconnect();
  }

  @Override
  public void onConnectionSuspended(int i) {
    // A suspension is only logged; the callback hears nothing.
    Log.i(getClass().getSimpleName(), "suspended");
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    Log.i(getClass().getSimpleName(), "failed");
    if (callback != null) {
      // After a failed connection, onDone is never called.
      callback.onFailed(OnFailedActionCallback.REASON_GOOGLE_CLIENT_CONNECTION_FAILED);
    }
  }

  private void start() {
    Log.i(getClass().getSimpleName(), "requesting location updates");
    // Fails only when both fine and coarse location are missing; either one alone is enough to
    // request updates.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      if (callback != null) {
        callback.onFailed(OnFailedActionCallback.REASON_PERMISSION_NOT_GRANTED);
      }
    } else {
      LocationServices.FusedLocationApi.requestLocationUpdates(client, getLocationRequest(), getPendingIntent(context));
      if (callback != null) {
        // Reported as soon as the request has been issued, not after any location has arrived.
        callback.onDone();
      }
    }
  }

  private LocationRequest getLocationRequest() {
    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setFastestInterval(BuildConfig.TRACKING_FASTEST_INTERVAL);
    locationRequest.setInterval(BuildConfig.TRACKING_INTERVAL);
    locationRequest.setSmallestDisplacement(BuildConfig.TRACKING_MIN_DISTANCE_CHANGE);
    // Intervals and minimum distance come from build settings, and the balanced-power priority
    // trades accuracy for battery use.
    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    return locationRequest;
  }

  private void stop() {
    LocationServices.FusedLocationApi.removeLocationUpdates(client, getPendingIntent(context));
    if (callback != null) {
      callback.onDone();
    }
  }

  public interface OnFailedActionCallback {
    /**
     * Values passed to onFailed to say which step failed.
     */
    int REASON_GOOGLE_CLIENT_CONNECTION_FAILED = 0x01;
    int REASON_PERMISSION_NOT_GRANTED = 0x2;

    void onFailed(int reason);

    void onDone();
  }
}
