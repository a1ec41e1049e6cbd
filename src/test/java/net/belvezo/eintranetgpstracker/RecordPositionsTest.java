/*
 * Follows one fix from the update request to storage. Permissions are granted, the network
 * provider is enabled and TrackingManager is asked for updates. The simulated fix must then start
 * LocationUpdatesService, whose run stores exactly one row with every field intact and queues the
 * upload service. A second test checks that selectLatest picks by created time, not by insertion
 * order.
 */
package net.belvezo.eintranetgpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Date;
import java.util.List;

import net.belvezo.eintranetgpstracker.dao.Position;
import net.belvezo.eintranetgpstracker.services.LocationUpdatesService;
import net.belvezo.eintranetgpstracker.services.UploadToServerService;
import net.belvezo.eintranetgpstracker.storage.DatabaseManager;
import net.belvezo.eintranetgpstracker.tracking.TrackingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RecordPositionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with an empty positions table.
        Phone.forgetDatabase();
    }

    @Test
    public void aFixFromTheRequestedUpdatesIsStoredAndStartsTheUpload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new TrackingManager().startTracking(app, null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(46.05);
        fix.setLongitude(14.50);
        fix.setAltitude(295.5);
        fix.setAccuracy(12f);
        fix.setBearing(90f);
        fix.setTime(1700000000000L);
        locationManager.simulateLocation(fix);
        // Idle lets the simulated fix reach the requested pending intent, which records the
        // service start.
        Phone.idle();

        // The first started service must be the location receiver, and running it performs the
        // insert.
        assertEquals(LocationUpdatesService.class.getName(), Phone.runNextService().getComponent().getClassName());
        List<Position> stored = DatabaseManager.getInstance(app).selectAllPositions();
        assertEquals(1, stored.size());
        Position position = stored.get(0);
        // A delta of 0 checks that the values survive storage unchanged; 12 and 90 are exact as
        // floats, so no rounding enters.
        assertEquals(46.05, position.getLatitude(), 0);
        assertEquals(14.50, position.getLongitude(), 0);
        assertEquals(295.5, position.getAltitude(), 0);
        assertEquals(12f, position.getAccuracy(), 0);
        assertEquals(90f, position.getBearing(), 0);
        assertEquals(1700000000000L, position.getCreated().getTime());
        // The upload service is only checked as started and is not run here, so the row stays.
        assertEquals(UploadToServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void selectLatestGivesTheNewestPositionOrNull() {
        DatabaseManager database = DatabaseManager.getInstance(app);
        // An empty table gives null rather than throwing.
        assertNull(database.selectLatest());

        // Inserted as 2000, 3000, 1000, so the newest is neither first nor last. A pick by
        // insertion order or by id would give 1000 or 2000 instead of 3000.
        for (long created : new long[] {2000, 3000, 1000}) {
            database.insertPosition(new Position(null, 46.0, 14.0, 0.0, 1f, 0f, new Date(created)));
        }
        assertEquals(3000, database.selectLatest().getCreated().getTime());
    }
}
