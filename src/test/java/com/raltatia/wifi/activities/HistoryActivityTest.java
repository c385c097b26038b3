package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.wifi.Main;
import com.raltatia.wifi.MainScreen;
import com.raltatia.wifi.R;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifiusagecollection.MeasurementData;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static void connected(Context context, String ssid, String bssid, int netId, double lat, double lng) {
        WifiUsageDatabase db = WifiUsageDatabase.getInstance(context);
        db.open();
        MeasurementData start = new MeasurementData();
        start.setConnected(true);
        start.putValue("ssid", "\"" + ssid + "\"");
        start.putValue("bssid", bssid);
        start.putValue("netid", netId);
        start.putValue("lat", lat);
        start.putValue("lng", lng);
        db.saveReading(start, context);
        db.close();
    }

    /** Main's menu → History. */
    private static HistoryActivity openHistory(Context context) throws Exception {
        MainScreen.freshStatics();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("first_use", false).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.favourites);
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static int rowOf(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((Hotspot2) list.getAdapter().getItem(i)).getSsid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsTheNetworksUsedAndSortsThemByName() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("wifihistory_filter", "name").commit();
        connected(context, "Office", "00:11:22:33:44:55", 1, 48.85, 2.35);
        connected(context, "Home", "00:11:22:33:44:55", 2, 51.5, -0.12);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", ((Hotspot2) list.getAdapter().getItem(0)).getSsid());
        assertEquals("Office", ((Hotspot2) list.getAdapter().getItem(1)).getSsid());
    }

    @Test
    public void aRowShowsTheDetailsTheBackendHas() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Katherine Johnson", "secret-password");
        String bssid = Backend.randomBssid();
        JSONObject hotspot = new JSONObject().put("bssid", bssid).put("ssid", "LibraryNet").put("latitude", 51.5)
                .put("longitude", -0.12).put("type", "free");
        JSONObject posted = ApiClient.postObject(context, ApiConfig.getBaseUrl() + "hotspots/", hotspot, true)
                .getJSONObject("content");
        URL url = new URL(posted.getString("url"));
        // A successful connection report gives the hotspot its performance.
        String token = ApiConfig.getAccessToken(context);
        ApiConfig.addHotspotPassword("shelf-42", token, posted.getString("id"));
        ApiConfig.reportConnectionSuccess(token, posted.getString("id"),
                Backend.get(context, url.toString()).getJSONObject("content").getJSONArray("passwords")
                        .getJSONObject(0).getString("id"));
        ApiClient.patchRequest(context, url, new JSONObject().put("type", "free")
                .put("attributes", new JSONArray().put("time-limited")), true);
        connected(context, "LibraryNet", bssid, 1, 51.5, -0.12);
        MainScreen.deviceAt(context, 51.5, -0.12);
        ScanResult inRange = new ScanResult();
        inRange.SSID = "LibraryNet";
        inRange.BSSID = bssid;
        inRange.capabilities = "[ESS]";
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(inRange));

        HistoryActivity history = openHistory(context);
        ListView list = history.findViewById(R.id.list);
        int row = rowOf(list, "LibraryNet");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        WifiDetailsActivity details = Robolectric.buildActivity(WifiDetailsActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> details.findViewById(R.id.pbLoadingClassification).getVisibility() == View.GONE);

        View badge = details.findViewById(R.id.wifi_type);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("FREE", ((TextView) badge.findViewById(R.id.type)).getText().toString());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.type_not_known).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.time_limited).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.wifidets_performance_button).getVisibility());
        assertEquals("Great", ((TextView) details.findViewById(R.id.wifidets_performance)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rlConnectToWifiWithPassword).getVisibility());
    }

    @Test
    public void aRowsOptionsForgetTheNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"StationNet\"";
        int netId = wifiManager.addNetwork(saved);
        connected(context, "StationNet", Backend.randomBssid(), netId, 51.5, -0.12);

        HistoryActivity history = openHistory(context);
        ListView list = history.findViewById(R.id.list);
        int row = rowOf(list, "StationNet");
        list.getAdapter().getView(row, null, list).findViewById(R.id.more_info).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.forget_network_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wifiManager.getConfiguredNetworks().stream().noneMatch(c -> c.networkId == netId));
    }
}
