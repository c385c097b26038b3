package com.raltatia.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.datacollection.CollectionRoutinesService;
import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.routines.RoutineStore;
import com.raltatia.wifi.activities.Backend;
import com.raltatia.wifi.activities.WifiStatsActivity;
import com.raltatia.wifi.activities.WifiStatsDialogueActivity;
import com.raltatia.wifi.activities.LoginActivity;
import com.raltatia.wifi.activities.SettingsActivity;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifiusagecollection.CoordinateMeasurements;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void freshStatics() throws Exception {
        MainScreen.freshStatics();
    }

    /** Puts a hotspot into the backend stand-in, as another user's app would. */
    private static void addHotspot(String bssid, String ssid, double lat, double lng, String type) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.backend.example/v1/hotspots/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        JSONObject body = new JSONObject().put("bssid", bssid).put("ssid", ssid)
                .put("latitude", lat).put("longitude", lng).put("type", type).put("secure", true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(post.getResponseCode() / 100 == 2);
        post.disconnect();
    }

    /** The list rows (after the map header and the current-Wi-Fi header) that show the SSID. */
    private static TextView rowShowing(ListView list, String ssid) {
        int i = MainScreen.positionOf(list, ssid);
        return i < 0 ? null : (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ssid);
    }

    @Test
    public void mainShowsTheHotspotsOfTheMapAreaFromTheServer() throws Exception {
        String freeSsid = "Free-" + UUID.randomUUID().toString().substring(0, 8);
        String paidSsid = "Paid-" + UUID.randomUUID().toString().substring(0, 8);
        String farSsid = "Far-" + UUID.randomUUID().toString().substring(0, 8);
        addHotspot(Backend.randomBssid(), freeSsid, 48.85661, 2.35222, "free");
        addHotspot(Backend.randomBssid(), paidSsid, 48.85671, 2.35232, "paid");
        addHotspot(Backend.randomBssid(), farSsid, 40.41678, -3.70379, "free");
        // The device is next to the first two; the welcome dialog was seen before.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        MainScreen.deviceAt(context, 48.8566, 2.3522);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.wifi_list);
        main.findViewById(R.id.refresh).performClick();

        MainScreen.idleUntil(() -> rowShowing(list, freeSsid) != null);
        TextView row = rowShowing(list, freeSsid);
        assertNotNull("the free hotspot of the area is listed", row);
        assertEquals(freeSsid, row.getText().toString());
        // The row shows only what its adapter fills: no idle CONNECT button, type badge or circle.
        View rowView = list.getAdapter().getView(MainScreen.positionOf(list, freeSsid), null, list);
        for (int unfilled : new int[] {R.id.btConnect, R.id.custWifiType, R.id.vPlaceTypeBorder}) {
            assertTrue(rowView.findViewById(unfilled) == null
                    || rowView.findViewById(unfilled).getVisibility() != View.VISIBLE);
        }
        // Paid hotspots are kept off the list, and those outside the map area are not fetched.
        assertEquals(null, rowShowing(list, paidSsid));
        assertEquals(null, rowShowing(list, farSsid));
    }

    @Test
    public void withMapAutoRefreshOffACameraChangeLoadsNothingAndRefreshLoads() throws Exception {
        String ssid = "Free-" + UUID.randomUUID().toString().substring(0, 8);
        addHotspot(Backend.randomBssid(), ssid, 48.85661, 2.35222, "free");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        WifiSettings.setMapAutoRefresh(context, false);
        MainScreen.deviceAt(context, 48.8566, 2.3522);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.wifi_list);
        // The camera moved to the device at the start and moves again: nothing is loaded.
        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8567, 2.3523), 16));
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(rowShowing(list, ssid));

        main.findViewById(R.id.refresh).performClick();
        MainScreen.idleUntil(() -> rowShowing(list, ssid) != null);
        assertNotNull(rowShowing(list, ssid));
    }

    @Test
    public void aSmallPanInsideTheLoadedAreaIsNoViewChange() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3522), 16));
        main.isViewChanged();
        main.refreshData();

        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3523), 16));
        assertFalse(main.isViewChanged());
    }

    @Test
    public void linesToTheNetworksInRangeAreDrawnOnlyWhileTheirSettingIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        WifiSettings.setDrawInRangeLines(context, false);
        MainScreen.deviceAt(context, 48.8566, 2.3522);
        ScanResult open = new ScanResult();
        open.SSID = "Corner Cafe";
        open.BSSID = Backend.randomBssid();
        open.capabilities = "[ESS]";
        open.level = -50;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(open));
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.map.getPolylines().isEmpty());

        WifiSettings.setDrawInRangeLines(context, true);
        main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.map.getPolylines().isEmpty());
    }

    /**
     * The app starts again as a new process would: MyApplication, then Main; the collection start
     * and the routine commands they ask for run as the system would (without the job scheduler,
     * as started services). Gives the names of the stored collection routines.
     */
    private static Set<String> restartApp(Application app) throws Exception {
        DataCollectionTestSupport.reset();
        DataCollectionTestSupport.setConfig("enabled", "false");
        ((MyApplication) app).onCreate();
        Robolectric.buildActivity(Main.class).setup();
        for (boolean ran = true; ran; DataCollectionTestSupport.drainExecutor()) {
            ran = false;
            for (Intent intent : DataCollectionTestSupport.takeStartedServices()) {
                String name = intent.getComponent().getClassName();
                if (name.equals(CollectionRoutinesService.class.getName())
                        || name.equals(RoutineService.class.getName())) {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                            .create().startCommand(0, 1);
                    ran = true;
                }
            }
        }
        // The loaded config stays in a static: back to the shipped one, which later tests expect.
        DataCollectionTestSupport.setConfig("enabled", "true");
        Set<String> names = new TreeSet<>();
        Cursor routines = RoutineStore.getInstance().getDatabase()
                .rawQuery("select distinct NAME from routines", null);
        while (routines.moveToNext()) {
            names.add(routines.getString(0));
        }
        routines.close();
        return names;
    }

    /** Wi-Fi goes off and on again: the wifi_state of the usage measurement started, or null. */
    private static String reconnectWifi(Application app) {
        for (NetworkInfo.State state : new NetworkInfo.State[] {
                NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(MainScreen.wifiState(state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent intent : DataCollectionTestSupport.takeStartedServices()) {
            if (intent.getComponent().getClassName().equals(CoordinateMeasurements.class.getName())) {
                return intent.getStringExtra("wifi_state");
            }
        }
        return null;
    }

    @Test
    public void bothDataCollectionBoxesTurnUsageReadingsAndRoutinesOffAndOnAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        // On, as at first: the start stores the collection routines and a connect is measured.
        assertFalse(restartApp(app).isEmpty());
        assertEquals("wifi_conn", reconnectWifi(app));

        // Off in the settings, which the login screen's box shows: after the next start, neither.
        ((CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.cbDataCollection)).performClick();
        CheckBox loginBox = Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.automatic_collection);
        assertFalse(loginBox.isChecked());
        assertTrue(restartApp(app).isEmpty());
        assertNull(reconnectWifi(app));

        // On again in the login screen's box, which the settings show: both come back.
        loginBox.performClick();
        assertTrue(((CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.cbDataCollection)).isChecked());
        assertFalse(restartApp(app).isEmpty());
        assertEquals("wifi_conn", reconnectWifi(app));
    }

    @Test
    public void theHeaderShowsTheConnectedWifiAndTurnsWifiOnWhenItIsOff() throws Exception {
        String bssid = Backend.randomBssid();
        addHotspot(bssid, "Station Lounge", 48.8566, 2.3522, "free");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putFloat("last_lat", 48.8566f).putFloat("last_lng", 2.3522f)
                .commit();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View wifiOnButton = main.findViewById(R.id.wifi_on_button);

        wifiManager.setWifiEnabled(false);
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, wifiOnButton.getVisibility());

        wifiOnButton.performClick();
        assertTrue(wifiManager.isWifiEnabled());
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, wifiOnButton.getVisibility());

        MainScreen.wifiConnection(main, "Station Lounge", bssid);
        assertEquals("Station Lounge",
                ((TextView) main.findViewById(R.id.current_ssid)).getText().toString());
        // The backend has the connected network as free: the header's type says so.
        TextView type = (TextView) main.findViewById(R.id.cust_wifi).findViewById(R.id.type);
        String free = context.getString(R.string.free).toUpperCase();
        MainScreen.idleUntil(() -> type.getText().toString().equals(free));
        assertEquals(free, type.getText().toString());
    }

    @Test
    public void aScanListsTheTwoStrongestSecuredNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Locked-70", "02:00:00:00:00:70", "[WPA2-PSK-CCMP][ESS]", -70, 2412),
                ShadowScanResult.newInstance("Locked-60", "02:00:00:00:00:60", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("Open-90", "02:00:00:00:00:90", "[ESS]", -90, 2412)));
        main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) main.findViewById(R.id.wifi_list);
        assertTrue(MainScreen.positionOf(list, "Locked-60") >= 0);
        assertTrue(MainScreen.positionOf(list, "Locked-70") >= 0);
        assertEquals(-1, MainScreen.positionOf(list, "Open-90"));
    }

    @Test
    public void aPlaceSearchMovesTheMapToThePlaceFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putFloat("last_lat", 41.3874f).putFloat("last_lng", 2.1686f)
                .commit();
        Robolectric.setupContentProvider(PlaceProvider.class, PlaceProvider.AUTHORITY);
        Main main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sagrada")).setup().get();
        // The place search (the backend stand-in's places file) finds it at 41.40363, 2.17436.
        MainScreen.idleUntil(() -> Math.abs(main.map.getCameraPosition().target.latitude - 41.40363) < 1e-6);
        assertEquals(41.40363, main.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.17436, main.map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void theMenuAndTheStatsButtonOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        MainScreen.session(context, "Station Lounge", 5000);
        MainScreen.session(context, "Station Lounge", 7000);
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(com.raltatia.wifi.activities.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.favourites);
        assertEquals(com.raltatia.wifi.activities.HistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Connected: the connected network's usage, two sessions of 12 s in all.
        MainScreen.wifiConnection(main, "Station Lounge", "02:11:22:33:44:55");
        main.findViewById(R.id.stats).performClick();
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiStatsDialogueActivity.class.getName(), stats.getComponent().getClassName());
        WifiStatsDialogueActivity dialogue = Robolectric.buildActivity(WifiStatsDialogueActivity.class, stats)
                .setup().get();
        assertEquals("2", statValue(dialogue.findViewById(R.id.total_times_connected)));
        assertEquals("00:12", statValue(dialogue.findViewById(R.id.total_time_connected)));

        // Not connected: the stats of all networks.
        MainScreen.wifiConnection(main, null, null);
        main.findViewById(R.id.stats).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiStatsActivity.class.getName(), all.getComponent().getClassName());
        WifiStatsActivity allStats = Robolectric.buildActivity(WifiStatsActivity.class, all).setup().get();
        assertEquals("All WiFi", ((TextView) allStats.findViewById(R.id.ssid)).getText().toString());
    }

    private static String statValue(View item) {
        return ((TextView) item.findViewById(R.id.stat)).getText().toString();
    }
}
