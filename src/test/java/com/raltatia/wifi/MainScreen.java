package com.raltatia.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifiusagecollection.MeasurementData;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Main's screen in the tests: its statics, the device's place, its list of hotspots. */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * Main, the hotspot cache and Hotspot2 keep a Handler, the map's last corners, a database and
     * the WifiManager in statics, as for one app process; Robolectric gives each test a fresh main
     * queue, map, data directory and system services, so each test starts them afresh.
     */
    public static void freshStatics() throws Exception {
        java.lang.reflect.Field handler = Main.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, new android.os.Handler(Looper.getMainLooper()));
        for (String corner : new String[] {"viewNorthEast", "viewSouthWest"}) {
            java.lang.reflect.Field field = Main.class.getDeclaredField(corner);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (java.lang.reflect.Field cache : new java.lang.reflect.Field[] {
                com.raltatia.wifi.data.HotspotDatabase.class.getDeclaredField("instance"),
                com.raltatia.wifi.data.Hotspot2.class.getDeclaredField("wifiManager")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    /** The app may read the location, and the device stands there. */
    public static void deviceAt(Context context, double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The device joins the network (or, with a null SSID, leaves it) and tells Main. */
    static void wifiConnection(Main main, String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        main.sendBroadcast(wifiState(ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's broadcast of the Wi-Fi network's new state. */
    static Intent wifiState(NetworkInfo.State state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** The usage collection's readings of a finished session of the given length on the network. */
    static void session(Context context, String ssid, long millis) {
        WifiUsageDatabase database = WifiUsageDatabase.getInstance(context);
        database.open();
        long end = System.currentTimeMillis();
        for (boolean start : new boolean[] {true, false}) {
            MeasurementData reading = new MeasurementData();
            reading.setConnected(start);
            reading.putValue("ssid", "\"" + ssid + "\"");
            reading.putValue("tim", start ? end - millis : end);
            database.saveReading(reading, context);
        }
        database.close();
    }

    static void idleUntil(BooleanSupplier done) throws Exception {
        // The app's tasks run on real threads and talk to the backend stand-in: wait up to 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The position in the list (after the map header and the current-Wi-Fi header) of the SSID, or -1. */
    static int positionOf(ListView list, String ssid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof WifiSimple && ssid.equals(((WifiSimple) item).getSsid())) {
                return i;
            }
        }
        return -1;
    }
}
