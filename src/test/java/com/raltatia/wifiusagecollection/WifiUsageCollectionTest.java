package com.raltatia.wifiusagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.raltatia.wifiusagecollection.sending.PostService;
import com.raltatia.wifiusagecollection.sending.WifiDataSender;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiUsageCollectionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The module keeps its singletons and last state in statics; each test starts afresh.
        clearStatic(WifiUsageDatabase.class, "instance");
        clearStatic(MeasuringSettings.class, "instance");
        clearStatic(WifiConnectedReceiver.class, "previousState");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CafeNet");
        shadowOf(info).setBSSID("12:34:56:78:9a:bc");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifiManager).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = "CafeNet";
        scan.BSSID = "12:34:56:78:9a:bc";
        scan.capabilities = "[WPA2-PSK-CCMP]";
        scan.level = -55;
        scan.frequency = 2437;
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan));
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void sendWifiState(NetworkInfo.State state) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        new WifiConnectedReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The measurement the receiver asked for, run as the service, until its reading is saved. */
    private void runStartedMeasurement(String expectedState) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoordinateMeasurements.class.getName(), started.getComponent().getClassName());
        assertEquals(expectedState, started.getStringExtra("wifi_state"));
        Robolectric.buildService(CoordinateMeasurements.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private Cursor readings(SQLiteDatabase db) {
        return db.rawQuery("select ssid_a, bssid_a, tim_a, tim_b, capa_a, netid_a, sent from readings", null);
    }

    @Test
    public void connectAndDisconnectMakeOneStoredSessionWhichIsUploadedAndMarkedSent() {
        // The first state seen is only remembered; the change to connected starts the measuring.
        sendWifiState(NetworkInfo.State.DISCONNECTED);
        assertNull(shadowOf(app).peekNextStartedService());

        sendWifiState(NetworkInfo.State.CONNECTED);
        runStartedMeasurement("wifi_conn");
        assertEquals(OnGoingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PostService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        sendWifiState(NetworkInfo.State.DISCONNECTED);
        runStartedMeasurement("wifi_dis");

        WifiUsageDatabase db = WifiUsageDatabase.getInstance(app);
        db.open();
        Cursor c = readings(db.getDatabase());
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("\"CafeNet\"", c.getString(0));
        assertEquals("12:34:56:78:9a:bc", c.getString(1));
        assertTrue(c.getLong(3) >= c.getLong(2));
        assertEquals("[WPA2-PSK-CCMP]", c.getString(4));
        assertEquals(7, c.getInt(5));
        assertEquals("0", c.getString(6));
        c.close();
        assertEquals(Integer.valueOf(7), db.getLatestNetId("CafeNet"));
        db.close();

        // The upload server answers {"result":1}: the row is marked sent, and nothing is left.
        assertEquals(1, WifiDataSender.upload(app));
        db.open();
        c = readings(db.getDatabase());
        c.moveToFirst();
        assertEquals("1", c.getString(6));
        c.close();
        Cursor unsent = db.queryUnsentReadings();
        assertEquals(0, unsent.getCount());
        unsent.close();
        db.close();
        assertEquals(0, WifiDataSender.upload(app));
    }

    @Test
    public void nothingIsMeasuredWhileMeasuringIsSwitchedOff() {
        MeasuringSettings.getInstance(app).setMeasuringEnabled(false);
        sendWifiState(NetworkInfo.State.DISCONNECTED);
        sendWifiState(NetworkInfo.State.CONNECTED);
        assertNull(shadowOf(app).peekNextStartedService());

        MeasuringSettings.getInstance(app).setMeasuringEnabled(true);
        sendWifiState(NetworkInfo.State.CONNECTED);
        // Connected is now the first state seen, so still nothing to measure; a change is.
        assertNull(shadowOf(app).peekNextStartedService());
        sendWifiState(NetworkInfo.State.DISCONNECTED);
        assertEquals("wifi_dis", shadowOf(app).getNextStartedService().getStringExtra("wifi_state"));
    }

    @Test
    public void uploadWaitsUntilDataCollectionIsOnAndTheMinimumPeriodHasPassed() {
        assertFalse(SettingsStore.isDataCollectionEnabled(app));
        WifiDataSender.provisionallySend(app);
        assertEquals(0, SettingsStore.getLastPostTime(app));

        MeasuringSettings.getInstance(app).setScanEnabled(true);
        WifiDataSender.provisionallySend(app);
        long firstTry = SettingsStore.getLastPostTime(app);
        assertTrue(firstTry > 0);
        // Within the minimum period a second try does nothing.
        WifiDataSender.provisionallySend(app);
        assertEquals(firstTry, SettingsStore.getLastPostTime(app));
        // Half a minute after an upload a boot uploads nothing; an hour after, it uploads.
        SettingsStore.setLastPostTime(app, firstTry - 30000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstTry - 30000, SettingsStore.getLastPostTime(app));
        SettingsStore.setLastPostTime(app, firstTry - 3600000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsStore.getLastPostTime(app) >= firstTry);
    }

    @Test
    public void aNetworkNeverConnectedHasNoNetworkIdAndForgettingMarksItsRows() {
        WifiUsageDatabase db = WifiUsageDatabase.getInstance(app);
        db.open();
        assertNull(db.getLatestNetId("Nowhere"));
        MeasurementData start = new MeasurementData();
        start.setConnected(true);
        start.putValue("ssid", "\"Home\"");
        start.putValue("netid", 3);
        db.saveReading(start, app);
        db.markDontConnect("Home");
        Cursor sessions = db.querySessions("Home", false, false, true);
        sessions.moveToFirst();
        assertEquals("1", sessions.getString(sessions.getColumnIndex("dont_con_a")));
        sessions.close();
        db.close();
    }

    @Test
    public void screenUseIsCountedOnlyWhileTheSessionServiceRuns() {
        SharedPreferences prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        // At connect the counters restart; the screen is on, which counts as the first screen-on.
        ScreenReceiver.resetScreenStats(app);
        assertEquals(1, prefs.getLong("scrn_on_nr", 0));

        ServiceController<OnGoingService> session = Robolectric.buildService(OnGoingService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getLong("scrn_on_nr", 0));

        session.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getLong("scrn_on_nr", 0));

        MeasurementData end = new MeasurementData();
        ScreenReceiver.collectScreenStats(app, end);
        assertEquals(2L, end.getValues().get("scrn_on_nr"));
    }
}
