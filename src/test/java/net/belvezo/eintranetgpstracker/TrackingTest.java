/*
 * Exercises starting and stopping tracking on Robolectric, after each test stores complete
 * settings and enables the network provider. Start must run StartStopTrackingService, set the
 * stored flag, enable BootReceiver and request updates that reach LocationUpdatesService; Stop
 * must undo all three. The permission rationale dialog must come before the system request, and a
 * denial must start nothing. Losing permission before the service runs must show the failed label.
 * The boot broadcast must arm an alarm only while the flag is set, and the check broadcast must
 * resolve to TrackingCheckReceiver.
 */
package net.belvezo.eintranetgpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import net.belvezo.eintranetgpstracker.services.BootReceiver;
import net.belvezo.eintranetgpstracker.services.ComponentManager;
import net.belvezo.eintranetgpstracker.services.LocationUpdatesService;
import net.belvezo.eintranetgpstracker.services.StartStopTrackingService;
import net.belvezo.eintranetgpstracker.services.TrackingCheckReceiver;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Both permissions are granted or denied together, and answerPermissionRequest gives one
     * result for each of them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Valid values, so the settings dialog never blocks Start in these tests.
        SettingsTest.save(app, "demo", "7", "phone-1");
        // Only an enabled provider passes simulated fixes on to the requested updates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void startRequestsUpdatesAndEnablesTheBootReceiverAndStopUndoesIt() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        Activity activity = Phone.launch().get();

        SettingsTest.click(activity, R.id.start);
        // Start only queues StartStopTrackingService; this call runs it.
        Phone.runNextService();
        // Pending rather than on, because no upload has succeeded yet.
        assertEquals(activity.getString(R.string.indicator_pending_label), ControlScreenTest.label(activity));
        assertTrue(PreferencesManager.loadTrackingEnabled(app));
        // The receiver is switched through the package manager, so its enabled state is read from
        // there.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // A fix after start must reach the location service, which shows that the update request
        // is live.
        assertEquals(LocationUpdatesService.class.getName(), serviceStartedByAFix().getComponent().getClassName());

        SettingsTest.click(activity, R.id.stop);
        Phone.runNextService();
        assertEquals(activity.getString(R.string.indicator_off_label), ControlScreenTest.label(activity));
        assertFalse(PreferencesManager.loadTrackingEnabled(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        // After stop a fix starts nothing, so the update request was removed.
        assertNull(serviceStartedByAFix());
    }

    @Test
    public void permissionsAreAskedAfterTheRationaleAndADenialStartsNothing() throws Exception {
        // A rationale for the fine permission makes Start show the explanation dialog before the
        // system request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity activity = Phone.launch().get();

        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        // A denial shows a toast and queues no service.
        assertEquals(activity.getString(R.string.error_message_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Granted in the shadow first, so the activity's permission checks after the result also
        // pass.
        shadowOf(app).grantPermissions(LOCATION);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(StartStopTrackingService.ACTION_START,
                shadowOf(app).getNextStartedService().getIntExtra(StartStopTrackingService.ACTION, 0));
    }

    @Test
    public void serviceStartedWithoutLocationPermissionShowsFailed() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        Activity activity = Phone.launch().get();
        // The permission check on the screen passes, and the service is queued but not yet run.
        SettingsTest.click(activity, R.id.start);

        // Permission is withdrawn between the press and the service run, so only the service's own
        // check can fail.
        shadowOf(app).denyPermissions(LOCATION);
        Phone.runNextService();
        assertEquals(activity.getString(R.string.indicator_failed_label), ControlScreenTest.label(activity));
        // The failed label together with a cleared flag shows that the service gave up and
        // reported it.
        assertFalse(PreferencesManager.loadTrackingEnabled(app));
    }

    @Test
    public void bootPlansTheStartOnlyWhileTrackingIsOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The receiver is enabled directly, because a disabled component gets no broadcast and the
        // first check would then prove nothing.
        ComponentManager.enableComponent(app, BootReceiver.class, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        assertNull(alarms.getNextScheduledAlarm());

        PreferencesManager.saveTrackingEnabled(app, true);
        // now is taken before sending, so the trigger must be at least now plus the delay: with
        // now at 1000 and a delay of 30000, the alarm must be at 31000 or later.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + BuildConfig.TRACKING_BOOT_DELAY);
        // The saved intent is the one BootReceiver built, so its target and its extra can be
        // checked.
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StartStopTrackingService.class.getName(), start.getComponent().getClassName());
        assertEquals(StartStopTrackingService.ACTION_START, start.getIntExtra(StartStopTrackingService.ACTION, 0));
    }

    @Test
    public void checkBroadcastReachesTheCheckReceiver() {
        // setPackage limits the broadcast to this app, which lets it reach a receiver declared in
        // the manifest.
        Intent check = new Intent(TrackingCheckReceiver.ACTION).setPackage(app.getPackageName());
        assertEquals(TrackingCheckReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(check, 0).get(0).activityInfo.name);
        PreferencesManager.saveTrackingEnabled(app, true);
        // No outcome is asserted; the test passes when the receiver runs without throwing.
        app.sendBroadcast(check);
        Phone.idle();
    }

    private int bootReceiverState() {
        // Reads the state that ComponentManager wrote through the package manager.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    /** A fix comes from the network provider; returns the service that it started, if any. */
    private Intent serviceStartedByAFix() {
        // An empty Location with no coordinates is enough, since only its delivery is checked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        Phone.idle();
        // Null when no update request is active.
        return shadowOf(app).getNextStartedService();
    }

    /** Presses Start, grants after the rationale and answers the system's request. */
    private static void answerPermissionRequest(Activity activity, int result) {
        // Without granted permissions, Start first shows the rationale.
        SettingsTest.click(activity, R.id.start);
        assertEquals(activity.getString(R.string.message_permission_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the rationale makes the activity send the system permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The shadow records the request, and its request code is fed back so the activity matches
        // the answer to its own request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result for each requested permission, both the same.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result});
        Phone.idle();
    }
}
