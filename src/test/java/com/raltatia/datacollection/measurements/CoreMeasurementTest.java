package com.raltatia.datacollection.measurements;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.reports.UploadLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A core snapshot started the way routines start it, stored, then uploaded to
 * the report server (and copied to CSV when storage may be written).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreMeasurementTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
    }

    private static int count(String table) {
        Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static long insertUsage(SQLiteDatabase db, long time, long receivedBytes) {
        ContentValues values = new ContentValues();
        values.put("TIME", time);
        values.put("DT_TOT_RX_BYTES_WIFI", receivedBytes);
        return db.insert("composite_measurements", null, values);
    }

    @Test
    public void twoUploadsInOneHourAddUpInTheHourlyUsage() {
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        long first = insertUsage(db, hour + 1000L, 100L);
        long last = insertUsage(db, hour + 2000L, 200L);
        new CoreMeasurement().deleteRows((int) first, (int) last);
        first = insertUsage(db, hour + 3000L, 300L);
        last = insertUsage(db, hour + 4000L, 500L);
        new CoreMeasurement().deleteRows((int) first, (int) last);

        // 100 -> 200, then 300 -> 500, within one hour: 400 bytes received
        Cursor c = db.rawQuery("select TOTAL from data_use_hour"
                + " where NETWORK_CONNECTION_TYPE = '1' and DIRECTION = 'DOWNLOAD'", null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(400L, c.getLong(0));
        c.close();
    }

    private static void takeSnapshot(String name) throws Exception {
        run(MeasurementLauncher.MeasurementType.CORE, name);
    }

    private static void run(MeasurementLauncher.MeasurementType type, String name) throws Exception {
        final ListenerSupport measurement = (ListenerSupport) type.getMeasurement();
        final boolean[] done = {false};
        MeasurementCallback callback = new MeasurementCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        measurement.addListener2(callback);
        MeasurementLauncher.startMeasurement(new MeasurementTask(name, type.name(), "", true));
        DataCollectionTestSupport.waitFor("the " + type + " run", () -> done[0], 15000);
        measurement.removeListener2(callback);
    }

    @Test
    public void aSnapshotIsStoredWithTimeAndNetworkColumns() throws Exception {
        takeSnapshot("cells");

        Cursor c = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select NAME, TIME, NETWORK_TYPE, SCREEN_ON, BT_LEVEL, APP_VRS_CODE from composite_measurements", null);
        assertTrue(c.moveToFirst());
        assertEquals("cells", c.getString(0));
        assertTrue(Math.abs(System.currentTimeMillis() - c.getLong(1)) < 60000);
        assertFalse(c.isNull(2));
        assertEquals("67.13", c.getString(5));
        c.close();
    }

    @Test
    public void aSnapshotKeepsTheServingCellAndStoresTheCellsAround() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("262").setMnc("01").setCi(1234).setPci(7).setTac(99).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(5678).build()).build()));
        takeSnapshot("cells");

        Cursor c = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select LTE_CI, LTE_MCC, LTE_PCI, LTE_TAC, CI_POPULATED from composite_measurements", null);
        assertTrue(c.moveToFirst());
        assertEquals("1234 262 7 99 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
                + c.getString(3) + " " + c.getString(4));
        c.close();
        assertEquals(2, count("cell_scan"));
    }

    @Test
    public void theDailyCheckSendsTheWifiScansWithTheirSnapshots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        ScanResult scan = new ScanResult();
        scan.SSID = "cafe";
        scan.BSSID = "00:11:22:33:44:55";
        ScanResult library = new ScanResult();
        library.SSID = "library";
        library.BSSID = "00:11:22:33:44:66";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan, library));
        MeasurementLauncher.startMeasurement(new MeasurementTask("wifi", "CORE_X_WIFISCAN", "", true));
        DataCollectionTestSupport.waitFor("the wifi scan and its snapshot",
                () -> count("wifi_scan") > 1 && count("composite_measurements") > 0, 15000);

        // A scan with no snapshot of its time is not sent, so it stays.
        ContentValues unsent = new ContentValues();
        unsent.put("TIME", 1L);
        MeasurementDatabase.getInstance().getDatabase().insert("wifi_scan", null, unsent);
        run(MeasurementLauncher.MeasurementType.DAILY, "daily");

        List<String> sent = new ArrayList<>();
        for (UploadLog.UploadRecord record : UploadLog.getRecords()) {
            sent.add(record.measurementId + " " + record.httpCode);
        }
        assertTrue(sent.toString(), sent.contains("wifi_scan 200"));
        assertEquals(1, count("wifi_scan"));
    }

    @Test
    public void storedSnapshotsAreUploadedAndFoldedIntoTheRollups() throws Exception {
        takeSnapshot("cells");
        assertEquals(1, count("composite_measurements"));

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        UploadLog.UploadRecord last = records.get(records.size() - 1);
        assertEquals(200, last.httpCode);
        assertEquals("composite_measurements", last.measurementId);
        assertEquals(0, count("composite_measurements"));
        assertEquals(1, count("network_type_hour"));
    }

    @Test
    public void aRejectedUploadKeepsTheRows() throws Exception {
        takeSnapshot("cells");
        DataCollectionTestSupport.setConfig("client_id", "unknown-client");

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        List<UploadLog.UploadRecord> records = UploadLog.getRecords();
        assertEquals(401, records.get(records.size() - 1).httpCode);
        assertEquals(1, count("composite_measurements"));
    }

    @Test
    public void withStorageAllowedUploadedSnapshotsAreAlsoCopiedToCsv() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takeSnapshot("cells");

        new ReportUploader.UploadTask(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement(),
                MeasurementDatabase.getInstance(), ReportUploader.UploadTrigger.TEST).execute();

        File[] files = new File(Environment.getExternalStorageDirectory(), "WifiFinder").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("composite_measurements_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\"NAME\""));
        assertTrue(lines.get(1).contains("\"cells\""));
    }
}
