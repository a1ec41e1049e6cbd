/*
 * Receives a check broadcast and, when the stored preference says tracking is enabled, queries the
 * latest stored position; the two static helpers schedule or cancel that broadcast through
 * AlarmManager.
 */
package net.belvezo.eintranetgpstracker.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.belvezo.eintranetgpstracker.storage.DatabaseManager;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

public class TrackingCheckReceiver extends BroadcastReceiver {

    public static final String ACTION = "net.belvezo.location.CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents whose action equals ACTION lead to a check.
        if ( intent.getAction().equals( ACTION ) ) {
            check( context );
        }
    }

    private void check(Context context) {
        if ( PreferencesManager.loadTrackingEnabled( context ) ) {
            DatabaseManager.getInstance( context ).selectLatest();
        }
    }

    /**
     * Sets a one-shot wake-up alarm in wall-clock time, so a delay of 60000 fires about a minute
     * from now. Request code 0 with FLAG_UPDATE_CURRENT means a new plan replaces the pending
     * alarm instead of adding a second one.
     */
    private static void planCheck(Context context, long delayInMillis) {
        Intent intent = new Intent( context, TrackingCheckReceiver.class );
        intent.setAction( ACTION );
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillis, pendingIntent );
    }

    private static void cancelCheck(Context context) {
        Intent intent = new Intent( context, TrackingCheckReceiver.class );
        intent.setAction( ACTION );
        // The PendingIntent is built exactly as in planCheck so the alarm manager matches it and
        // cancels the planned alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.cancel( pendingIntent );
    }

}
