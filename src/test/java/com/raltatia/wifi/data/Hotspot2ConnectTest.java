package com.raltatia.wifi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.raltatia.wifi.MainScreen;
import com.raltatia.wifi.R;
import com.raltatia.wifi.helpers.WifiSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Hotspot2ConnectTest {

    @Before
    public void freshStatics() throws Exception {
        MainScreen.freshStatics();
    }

    @Test
    public void connectsToAWpaNetworkOnlyWithALongEnoughPassword() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        ScanResult inRange = new ScanResult();
        inRange.SSID = "HomeNet";
        inRange.BSSID = "12:34:56:78:9a:bc";
        inRange.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(inRange));

        Hotspot2 hotspot = new Hotspot2();
        hotspot.updateFromScanResult(inRange);
        hotspot.connectWithPassword2(context, "short");
        assertEquals(context.getString(R.string.password_need_to_be_8), ShadowToast.getTextOfLatestToast());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());

        hotspot.connectWithPassword2(context, "long-enough-secret");
        WifiConfiguration added = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", added.SSID);
        assertEquals("\"long-enough-secret\"", added.preSharedKey);
        assertEquals(added.networkId, WifiSettings.getLastNetworkId(context));
    }
}
