package com.raltatia.datacollection.measurements.cell;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cell scan and the wifi scan, stored in their tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanMeasurementTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
    }

    @Test
    public void theCellsAroundAreStoredWhenLocationIsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo serving = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setCi(1234).setPci(7).setTac(99).build())
                .build();
        CellInfo neighbour = CellInfoLteBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(5678).setPci(8).setTac(99).build())
                .build();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Arrays.asList(serving, neighbour));
        shadowOf(tm).setNetworkOperator("26201");

        new CellScanMeasurement().start(new MeasurementTask("cell_scan", MeasurementLauncher.MeasurementType.CELL_SCAN, "", true));

        Cursor c = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select CN_TYPE, CN_LTE_CI, CN_REGISTERED, CN_NETWORK_ID from cell_scan order by CN_LTE_CI", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("LTE", c.getString(0));
        assertEquals(1234, c.getInt(1));
        assertEquals(1, c.getInt(2));
        assertEquals("26201", c.getString(3));
        c.close();
    }

    @Test
    public void withoutLocationNoCellIsStored() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().build()));

        new CellScanMeasurement().start(new MeasurementTask("cell_scan", MeasurementLauncher.MeasurementType.CELL_SCAN, "", true));

        Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select * from cell_scan", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void wifiScanResultsAreStoredWithTheTaskTime() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        ScanResult scan = new ScanResult();
        scan.SSID = "cafe";
        scan.BSSID = "00:11:22:33:44:55";
        scan.capabilities = "[WPA2-PSK-CCMP]";
        scan.frequency = 2412;
        scan.level = -60;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));

        MeasurementTask task = new MeasurementTask("wifi", MeasurementLauncher.MeasurementType.WIFI_SCAN, "", true);
        task.timestamp = 1234567L;
        WifiScanMeasurement.getInstance().start(task);

        DataCollectionTestSupport.waitFor("the wifi scan rows", () -> {
            Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select count(*) from wifi_scan", null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n > 0;
        }, 10000);
        Cursor c = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select WS_NAME, TIME, WS_SSID, WS_BSSID, WS_LEVEL from wifi_scan", null);
        assertTrue(c.moveToFirst());
        assertEquals("wifi", c.getString(0));
        assertEquals(1234567L, c.getLong(1));
        assertEquals("cafe", c.getString(2));
        assertEquals(-60, c.getInt(4));
        c.close();
    }
}
