/*
 * Checks the control screen's status label through the real launcher path. A first launch shows
 * the off label with start, stop and settings visible. A launch with tracking already enabled
 * shows pending until a successful upload broadcast arrives, and then keeps the on label across
 * recreation.
 */
package net.belvezo.eintranetgpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import net.belvezo.eintranetgpstracker.services.UploadToServerService;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {

    @Test
    public void appStartsOnTheControlScreenWithTrackingOff() throws Exception {
        Activity activity = Phone.launch().get();

        // The application must be App, the class the manifest names, because launch goes through
        // the manifest.
        assertTrue(activity.getApplication() instanceof App);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(activity.getString(R.string.indicator_off_label), label(activity));
        for (int button : new int[] {R.id.start, R.id.stop, R.id.settings}) {
            assertEquals(View.VISIBLE, activity.findViewById(button).getVisibility());
        }
    }

    @Test
    public void returningShowsPendingUntilAnUploadSucceedsThenOn() throws Exception {
        // The flag is written before launch, so the screen reads it while it is being built.
        PreferencesManager.saveTrackingEnabled(RuntimeEnvironment.getApplication(), true);
        ActivityController<? extends Activity> controller = Phone.launch();
        assertEquals(controller.get().getString(R.string.indicator_pending_label), label(controller.get()));

        // This is the local broadcast that UploadToServerService sends. LocalBroadcastManager
        // delivers it through the main looper, so idle must run before the label is read.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(UploadToServerService.UPLOAD_BROADCAST_ACTION)
                .putExtra(UploadToServerService.EXTRA_RESULT, UploadToServerService.UPLOAD_RESULT_OK));
        Phone.idle();
        assertEquals(controller.get().getString(R.string.indicator_on_label), label(controller.get()));

        // Recreation rebuilds the activity and its fragments, so the on label must come from state
        // that survives, not from the old view.
        controller.recreate();
        assertEquals(controller.get().getString(R.string.indicator_on_label), label(controller.get()));
    }

    /**
     * Shared with TrackingTest and UploadTest to read the status text.
     */
    static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.state_label)).getText().toString();
    }
}
