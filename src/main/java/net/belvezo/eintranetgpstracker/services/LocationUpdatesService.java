/*
 * Runs on the IntentService worker thread, once for each location intent. It takes the fix from
 * the fused-provider extra and copies its fields into a new Position, using the fix time as
 * created. It inserts the Position through the DatabaseManager singleton and then starts the
 * upload service.
 */
package net.belvezo.eintranetgpstracker.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;

import java.util.Date;

import net.belvezo.eintranetgpstracker.dao.Position;
import net.belvezo.eintranetgpstracker.storage.DatabaseManager;

/**
 * Receives the location updates that TrackingManager requested, stores each fix as a Position and
 * starts UploadToServerService to send it.
 */
public class LocationUpdatesService extends IntentService {

    public static final String TAG = LocationUpdatesService.class.getSimpleName();

    public LocationUpdatesService() {
        super( TAG );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // Intents that carry no fix, such as a provider being switched off, are passed over.
        Location location = intent.getParcelableExtra( FusedLocationProviderApi.KEY_LOCATION_CHANGED );
        if ( location == null ) {
            Log.w( TAG, "no location in the update" );
            return;
        }
        // A null id leaves the key to the insert. Accuracy and bearing are copied even when the
        // fix has none, in which case Location reports 0.
        Position position = new Position( null, location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy(), location.getBearing(), new Date( location.getTime() ) );
        // The application context keeps the singleton from holding on to this short-lived service.
        DatabaseManager.getInstance( getApplicationContext() ).insertPosition( position );

        // Started only after the insert, so the uploader finds the new row; one upload is
        // requested for each fix.
        startService( new Intent( getApplicationContext(), UploadToServerService.class ) );
    }
}
