/*
 * Runs the upload service against a local server process launched from stubs/gpsservice. A daemon
 * thread collects each line the process prints into a queue, so a test can wait for the lines that
 * one upload should produce. Before each test the database is reset, complete settings are stored,
 * tracking is marked on and the app is launched. store inserts rows directly, and upload starts
 * UploadToServerService and runs every service it leads to.
 */
package net.belvezo.eintranetgpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.belvezo.eintranetgpstracker.dao.Position;
import net.belvezo.eintranetgpstracker.services.UploadToServerService;
import net.belvezo.eintranetgpstracker.storage.DatabaseManager;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uploads to the GPS endpoint stand-in, stubs/gpsservice, started here as its README command does. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static Process server;
    private static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The .java file is launched directly as a single-file program, with its path relative to
        // the working directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/gpsservice/GpsService.java")
                .redirectErrorStream(true).start();
        // Reading on its own thread keeps the process from blocking on a full output pipe; stderr
        // is merged in, so errors also land in the queue.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(printed::add));
        // As a daemon, the thread does not keep the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 60 s for the first line; poll returns null on timeout, and startsWith then
        // throws, failing the class.
        assertTrue(printed.poll(60, TimeUnit.SECONDS).startsWith("listening"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        Phone.forgetDatabase();
        SettingsTest.save(app, "demo", "7", "phone-1");
        // Marked on so that the label starts at pending and a successful upload can turn it on.
        PreferencesManager.saveTrackingEnabled(app, true);
        activity = Phone.launch().get();
    }

    @Test
    public void storedPositionsAreSentAndDeletedAndTheLabelTurnsOn() throws Exception {
        // Two rows whose fix times are 60000 ms apart.
        store(46.05, 14.50, 1700000000000L);
        store(46.06, 14.51, 1700000060000L);
        upload();

        // Lines arrive in insertion order, 14.50 is expected as 14.5, and the user and device ids
        // come from the stored settings.
        assertEquals("position lat=46.05 long=14.5 ts=1700000000000 idUser=7 idPhone=phone-1", printed.poll(10, TimeUnit.SECONDS));
        assertEquals("position lat=46.06 long=14.51 ts=1700000060000 idUser=7 idPhone=phone-1", printed.poll(10, TimeUnit.SECONDS));
        // Rows that were sent are deleted, leaving none.
        assertEquals(0, DatabaseManager.getInstance(app).positionCount());
        assertEquals(activity.getString(R.string.indicator_on_label), ControlScreenTest.label(activity));
    }

    @Test
    public void refusedOrUnsentPositionsStayStoredAndTheFailureIsShown() throws Exception {
        // Latitude 200 lies outside -90 to 90; the test expects that upload to fail and the row to
        // stay.
        store(200, 14.50, 1700000000000L);
        upload();
        assertEquals(1, DatabaseManager.getInstance(app).positionCount());
        // The failure is shown in a snackbar, found by the design library's text id.
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_message_unable_to_send_to_server), snackbar.getText().toString());

        // With an unknown subdomain the test expects no line from the server and both rows kept.
        PreferencesManager.saveSubdomain(app, "nosuch");
        store(46.05, 14.50, 1700000000000L);
        upload();
        assertEquals(2, DatabaseManager.getInstance(app).positionCount());
        assertNull(printed.poll());
        // No upload has succeeded yet, so the label stays at pending.
        assertEquals(activity.getString(R.string.indicator_pending_label), ControlScreenTest.label(activity));
    }

    private void store(double latitude, double longitude, long created) {
        // Altitude, accuracy and bearing are fixed; only the coordinates and the time vary.
        DatabaseManager.getInstance(app).insertPosition(new Position(null, latitude, longitude, 300.0, 5f, 0f, new Date(created)));
    }

    private void upload() throws Exception {
        // Started as the app would start it; runServices then runs it and any service it starts.
        app.startService(new Intent(app, UploadToServerService.class));
        Phone.runServices();
    }
}
