/*
 * Reacts to the boot broadcast by scheduling a tracking start rather than starting at once. When
 * the stored tracking flag is set, it arms a one-shot wakeup alarm that will deliver ACTION_START
 * to StartStopTrackingService after BuildConfig.TRACKING_BOOT_DELAY.
 */
package net.belvezo.eintranetgpstracker.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.belvezo.eintranetgpstracker.BuildConfig;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

/**
 * Starts tracking again after the phone boots, when it was on before. StartStopTrackingService
 * enables this receiver while tracking is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and nothing is scheduled while the flag is off, so a
        // stopped tracker stays stopped after a reboot.
        if ( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() ) && PreferencesManager.loadTrackingEnabled( context ) ) {
            planStart( context, BuildConfig.TRACKING_BOOT_DELAY );
        }
    }

    /**
     * Asks StartStopTrackingService for ACTION_START after the delay, once the phone has settled.
     */
    private static void planStart(Context context, long delayInMillis) {
        Intent intent = new Intent( context, StartStopTrackingService.class );
        intent.putExtra( StartStopTrackingService.ACTION, StartStopTrackingService.ACTION_START );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras, so a repeated boot broadcast replaces the alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        // RTC_WAKEUP counts in wall-clock time and wakes the device; a delay of 0 makes the alarm
        // due at once.
        alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillis, pendingIntent );
    }
}
