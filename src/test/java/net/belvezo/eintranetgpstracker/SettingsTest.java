/*
 * Covers the settings path from both sides. Editing on the settings screen writes
 * PreferencesManager and returns to the control screen. Pressing Start with an unusable setting
 * raises the settings dialog without starting any service, and the dialog's positive button opens
 * the settings fragment. save and click are reused by the other tests to store values and to press
 * a view and then drain the main looper.
 */
package net.belvezo.eintranetgpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreShownAndSavedAndSavingReturnsToTheControlScreen() throws Exception {
        Activity activity = Phone.launch().get();
        // Stored after launch but before the settings screen is built, so the field must show it.
        PreferencesManager.saveSubdomain(activity, "old");

        // click drains the looper, so the fragment transaction has run before the title is read.
        click(activity, R.id.settings);
        assertEquals(activity.getString(R.string.settings_label), activity.getTitle().toString());
        assertEquals("old", field(activity, R.id.subdomain).getText().toString());
        field(activity, R.id.subdomain).setText("demo");
        field(activity, R.id.user_id).setText("7");
        field(activity, R.id.device_id).setText("phone-1");
        click(activity, R.id.save);

        assertEquals("demo", PreferencesManager.loadSubdomain(activity));
        assertEquals("7", PreferencesManager.loadUserId(activity));
        assertEquals("phone-1", PreferencesManager.loadDeviceId(activity));
        // The title and the state label show that the control screen is back and has set its own
        // title.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.state_label));
    }

    @Test
    public void startWithAnEmptyOrRejectedSettingOpensTheSettingsDialogAndStartsNothing() throws Exception {
        Activity activity = Phone.launch().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An empty device id is the first unusable case.
        save(activity, "demo", "7", "");
        click(activity, R.id.start);
        // The dialog check also dismisses the dialog, so the next press can show a new one.
        assertSettingsDialog(activity);

        // A subdomain with spaces is the rejected case; the user and device ids are valid here.
        save(activity, "no such host", "7", "phone-1");
        click(activity, R.id.start);
        assertSettingsDialog(activity);

        // The positive button leads on to the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The fragment is looked up under the tag "settings", so the transaction that opens it
        // must use that tag.
        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("settings"));
    }

    static void save(Context context, String subdomain, String userId, String deviceId) {
        PreferencesManager.saveSubdomain(context, subdomain);
        PreferencesManager.saveUserId(context, userId);
        PreferencesManager.saveDeviceId(context, deviceId);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the fragment transactions and posts that the click started.
        Phone.idle();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void assertSettingsDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialogSeetingsMessage), shadowOf(dialog).getMessage().toString());
        // No service may be queued, so tracking never starts with these settings.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        dialog.dismiss();
    }
}
