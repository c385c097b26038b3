package com.raltatia.wifi.datareception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.WifiDetail;
import com.raltatia.wifi.data.HotspotDatabase;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting to a network in range from the root package's screens and the details screen (WifiSimple.connect). */
@RunWith(RobolectricTestRunner.class)
public class WifiSimpleConnectTest {

    private Activity activity;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        Field cache = HotspotDatabase.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Field manager = WifiSimple.class.getDeclaredField("wifiManager");
        manager.setAccessible(true);
        manager.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiSimple scanned(String ssid, String bssid, String capabilities) {
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        scan.BSSID = bssid;
        scan.capabilities = capabilities;
        scan.level = -60;
        WifiSimple wifi = new WifiSimple(false);
        wifi.updateFromScanResult(scan);
        return wifi;
    }

    @Test
    public void aSecuredNetworkAsksForThePasswordOnceAndKeepsItForNextTime() {
        scanned("Guesthouse", "0a:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]").connect(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        assertEquals("", password.getText().toString());
        password.setText("breakfast-at-8");
        dialog.findViewById(R.id.connect_button).performClick();

        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals("\"Guesthouse\"", saved.get(0).SSID);
        assertEquals("\"breakfast-at-8\"", saved.get(0).preSharedKey);
        assertTrue(scanned("Guesthouse", "0a:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]").isSaved());

        // Another access point of the same network: the kept password is offered.
        scanned("Guesthouse", "0a:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]").connect(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("breakfast-at-8", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void theDetailsScreenAsksForASecuredNetworksPassword() {
        WifiSimple secured = scanned("Library", "0c:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        WifiDetail detail = Robolectric.buildActivity(WifiDetail.class,
                secured.fillIntent(new Intent(activity, WifiDetail.class))).setup().get();
        detail.findViewById(R.id.connect_button).performClick();

        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals("Library", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anOpenNetworkJoinsAtOnceAndOneOutOfRangeIsRefused() {
        scanned("Park", "0b:00:00:00:00:01", "[ESS]").connect(activity);
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals("\"Park\"", saved.get(0).SSID);
        assertTrue(saved.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        WifiSimple remembered = new WifiSimple(false);
        remembered.setSsid("Airport");
        remembered.connect(activity);
        assertEquals(activity.getString(R.string.wifi_oor), ShadowToast.getTextOfLatestToast());
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
    }
}
