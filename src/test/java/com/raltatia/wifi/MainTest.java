package com.raltatia.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.wifi.activities.Backend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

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
        // Paid hotspots are kept off the list, and those outside the map area are not fetched.
        assertEquals(null, rowShowing(list, paidSsid));
        assertEquals(null, rowShowing(list, farSsid));
    }

    @Test
    public void theHeaderShowsTheConnectedWifiAndTurnsWifiOnWhenItIsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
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

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Station Lounge");
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(wifiManager).setConnectionInfo(info);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Station Lounge",
                ((TextView) main.findViewById(R.id.current_ssid)).getText().toString());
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
        MainScreen.idleUntil(() -> Math.abs(main.map.b().a.latitude - 41.40363) < 1e-6);
        assertEquals(41.40363, main.map.b().a.latitude, 1e-6);
        assertEquals(2.17436, main.map.b().a.longitude, 1e-6);
    }

    @Test
    public void theMenuAndTheStatsButtonOpenTheirScreens() {
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(com.raltatia.wifi.activities.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.favourites);
        assertEquals(com.raltatia.wifi.activities.HistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.stats).performClick();
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(com.raltatia.wifi.activities.WifiStatsDialogueActivity.class.getName(),
                stats.getComponent().getClassName());
        assertTrue(stats.hasExtra("SSID"));
    }
}
