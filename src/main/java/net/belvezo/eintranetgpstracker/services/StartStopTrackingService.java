/*
 * Background service that starts or stops location tracking on request: each intent carries an
 * action extra, a fresh TrackingManager does the work, and its callback reports the outcome. On
 * success it broadcasts the new state inside the app, enables or disables the boot receiver and
 * saves whether tracking is on, keeping these three in step. On failure only a failed state is
 * broadcast and nothing else changes.
 */
package net.belvezo.eintranetgpstracker.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import net.belvezo.eintranetgpstracker.storage.PreferencesManager;
import net.belvezo.eintranetgpstracker.tracking.TrackingManager;

/**
 * Service for starting and stopping location tracking
 */
public class StartStopTrackingService
        extends IntentService
{

    public static final String  TAG                     = StartStopTrackingService.class.getSimpleName();
    /**
     * Extra keys are built from the class name, for example "StartStopTrackingService.action".
     */
    public static final String  EXTRA_STATE             = TAG + ".state";
    public static final String  ACTION                  = TAG + ".action";
    /**
     * STATE values go out in broadcasts under EXTRA_STATE, while ACTION values are read from
     * incoming intents under ACTION; the two ranges do not overlap.
     */
    public static final int     STATE_STARTED           = 1;
    public static final int     STATE_STOPPED           = 2;
    public static final int     STATE_FAILED            = 3;
    public static final int     ACTION_NONE             = 0;
    public static final int     ACTION_START            = -1;
    public static final int     ACTION_STOP             = -2;
    public static final String  TRACKING_BROADCAST_ACTION = "net.belvezo.location.TRACKING";

    /**
     * The name argument is ignored; the worker thread is always named "StartStopTrackingService".
     */
    public StartStopTrackingService(String name) {
        super("StartStopTrackingService");
    }

    public StartStopTrackingService() {
        this("StartStopTrackingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields ACTION_NONE, which matches no case, so such an intent starts or
        // stops nothing.
        int action = intent.getIntExtra(ACTION, ACTION_NONE);

        switch (action) {
            case ACTION_START:
                startTracking();
                break;
            case ACTION_STOP:
                stopTracking();
                break;
        }
        Log.i(getClass().getSimpleName(), "starting tracking from service");
    }

    private void startTracking() {
        Log.i(getClass().getSimpleName(), "starting location updates");
        TrackingManager tm = new TrackingManager();
        tm.startTracking( getApplicationContext(), new TrackingManager.OnFailedActionCallback() {
            @Override
            public void onFailed(int resultCode) {
                sendStartStopBroadcast(STATE_FAILED);
            }

            @Override
            public void onDone() {
                sendStartStopBroadcast(STATE_STARTED);

                enableBootReceiver();
                // Saved only after success, so the stored flag reflects tracking that actually
                // started.
                PreferencesManager.saveTrackingEnabled( getApplicationContext(), true );
            }
        } );
    }

    private void enableBootReceiver() {
        ComponentManager.enableComponent( getApplicationContext(), BootReceiver.class, true );
    }

    private void disableBootReceiver() {
        ComponentManager.enableComponent( getApplicationContext(), BootReceiver.class, false );
    }

    private void stopTracking() {
        Log.i(getClass().getSimpleName(), "stoping location updates");
        TrackingManager tm = new TrackingManager();
        tm.stopTracking( getApplicationContext(), new TrackingManager.OnFailedActionCallback() {
            @Override
            public void onFailed(int resultCode) {
                sendStartStopBroadcast(STATE_FAILED);
            }

            @Override
            public void onDone() {
                sendStartStopBroadcast(STATE_STOPPED);

                disableBootReceiver();
                PreferencesManager.saveTrackingEnabled( getApplicationContext(), false );
            }
        } );
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for
     * TRACKING_BROADCAST_ACTION see the state.
     */
    private void sendStartStopBroadcast(int state) {
        Intent intent = new Intent( TRACKING_BROADCAST_ACTION );
        intent.putExtra( EXTRA_STATE, state );
        LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast( intent );
    }

}
