/*
 * Tests two parts of ReportScheduler: isSendAllowed, which takes a past time and a lower and an
 * upper bound in milliseconds, and the mapping from measurement types to endpoint URLs. Network
 * and battery state are faked through the shadow ConnectivityManager and through sticky battery
 * broadcasts.
 */
package com.raltatia.datacollection.reports;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules report uploads rest on: the sending window and its conditions, and the endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSchedulerTest {

    private static final long HOUR = 3600000L;

    private ReportScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        DataCollectionTestSupport.reset();
        // The constructor is not public, so reflection builds a new instance for each test.
        Constructor<ReportScheduler> c = ReportScheduler.class.getDeclaredConstructor();
        c.setAccessible(true);
        scheduler = c.newInstance();
    }

    @Test
    public void sendingWaitsForTheWindowAndIsAlwaysAllowedAfterIt() {
        long now = System.currentTimeMillis();
        // One hour has passed since the given time, which is under the two-hour lower bound, so
        // sending is refused. After eleven hours, past the ten-hour upper bound, sending is
        // allowed with no network or power set up.
        assertFalse(scheduler.isSendAllowed(now - HOUR, 2 * HOUR, 10 * HOUR));
        assertTrue(scheduler.isSendAllowed(now - 11 * HOUR, 2 * HOUR, 10 * HOUR));
    }

    @Test
    public void insideTheWindowSendingNeedsWifiAndPower() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With the lower bound at zero and one hour passed, the time is inside the window, so
        // network and power decide, and with no active network the send is refused.
        connectivity.setActiveNetworkInfo(null);
        // Sent as sticky so a later read of the battery state gets this value; 0 means not plugged
        // in.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(scheduler.isSendAllowed(now - HOUR, 0, 10 * HOUR));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi alone is not enough while the device is unplugged.
        assertFalse(scheduler.isSendAllowed(now - HOUR, 0, 10 * HOUR));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Wifi together with AC power allows the send.
        assertTrue(scheduler.isSendAllowed(now - HOUR, 0, 10 * HOUR));
    }

    @Test
    public void eachReportTypeHasItsEndpoint() {
        // Each type maps to its own path segment under the same base.
        assertEquals("https://reports.example/android/v3/core", ReportScheduler.buildEndpointUrl(MeasurementType.CORE));
        assertEquals("https://reports.example/android/v3/session", ReportScheduler.buildEndpointUrl(MeasurementType.CORE_SESSION));
        assertEquals("https://reports.example/android/v3/speed", ReportScheduler.buildEndpointUrl(MeasurementType.CORE_X_SPEED));
        assertEquals("https://reports.example/android/v3/video", ReportScheduler.buildEndpointUrl(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST));
        // The report type counts as speed-or-video here, while the core type does not.
        assertTrue(ReportScheduler.isSpeedOrVideoType(MeasurementType.CORE_X_REPORT));
        assertFalse(ReportScheduler.isSpeedOrVideoType(MeasurementType.CORE));
    }
}
