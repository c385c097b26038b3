/*
 * Collects WiFi scan results and saves each one as a row in the wifi_scan table. start checks the
 * measurement gate, keeps the task config, fetches the WifiManager and records a scan timestamp.
 * If the task is enabled, start schedules a one-shot timer. After getType() milliseconds, the
 * timer calls getScanResults, which wraps each ScanResult in a WifiScan, and inserts the rows. One
 * shared instance is obtained through getInstance.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ScanSource;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the WiFi scan results and stores them in the database.
 */

public class WifiScanMeasurement extends ListenerSupport implements ScanSource{

    /**
     * Set by start and passed into every WifiScan. It stays null until start gets past the gate.
     */
    private MeasurementTask config;
    private WifiManager wifiManager;

    /**
     * Singleton holder
     */
    private static final class SingletonHolder {
        static final WifiScanMeasurement INSTANCE = new WifiScanMeasurement();
    }

    public static WifiScanMeasurement getInstance() {
        return WifiScanMeasurement.SingletonHolder.INSTANCE;
    }

    /**
     * Writes the current time to preferences only if interval checking is off or the interval has
     * passed. Example: last saved 10000, now 50000, interval 60000 gives 40000, which is not
     * greater than 60000, so nothing is written.
     */
    static void storeLastScanTime(WifiManager wifiManager){
        if (wifiManager == null) {
            return;
        }
        if (!FeatureGate.getInstance().isWifiScanAllowed()) {
            return;
        }
        long now = System.currentTimeMillis();

        boolean isOldEnoughToSave = !ConfigHolder.getInstance().config.isWifiScanIntervalEnabled()
                || now - getLastScanTime() > ConfigHolder.getInstance().config.getWifiScanInterval();
        if (isOldEnoughToSave) {
            SettingsStore.getPreferences().edit()
                    .putLong("pref_last_wifi_scan_results_time", now)
                    .apply();
        }
    }

    /**
     * Returns 0 when nothing has been saved, so the first check in storeLastScanTime passes for
     * any interval below the current time.
     */
    static long getLastScanTime() {
        return SettingsStore.getPreferences().getLong("pref_last_wifi_scan_results_time", 0);
    }

    @Override
    public void start(final MeasurementTask instruction) {
        // When the gate blocks, config and wifiManager keep their earlier values.
        if(!FeatureGate.getInstance().isMeasurementAllowed()){
            return;
        }
        config = instruction;
        this.wifiManager = (WifiManager) DataCollectionApp.context.getSystemService(Context.WIFI_SERVICE);
        WifiScanMeasurement.storeLastScanTime(wifiManager);
        if(instruction.enabled){
            final Timer netScanTimer = new Timer();
            netScanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling first means the Timer's thread ends after this single run.
                    netScanTimer.cancel();
                    // The returned instance is discarded. Inserts go through the static database
                    // field.
                    MeasurementDatabase.getInstance();
                    for(Measurement measurement:getScanResults()){
                        ContentValues values = measurement.toContentValues(new ContentValues());

                        SQLiteDatabase db = MeasurementDatabase.database;
                        // Each measurement fills its own ContentValues and becomes one row.
                        db.insert(
                                "wifi_scan",
                                null,
                                values
                        );
                    }
                }
            },getType());
        }

    }

    public final List<Measurement> getScanResults(){
        List<Measurement> scanResults = new CopyOnWriteArrayList<>();
        List<ScanResult> retrievedScanResults = null;
        // When the gate blocks, the caller gets an empty list and listeners are not notified.
        if (!FeatureGate.getInstance().isWifiScanAllowed()){
            return scanResults;
        }
        try {
            // A SecurityException leaves the results null, which gives an empty list with no
            // listener notification.
            retrievedScanResults = wifiManager.getScanResults();
        } catch (SecurityException e) {
        }
        if(retrievedScanResults!=null){
            for(ScanResult scan : retrievedScanResults){
                Measurement measurement = new WifiScan(config,scan);
                scanResults.add(measurement);
            }
            // Listeners are notified whenever the platform returns a list, even an empty one.
            notifyListeners();
        }

        return scanResults;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.WIFI_SCAN;
    }

    @Override
    public final int getType() {
        // This value also serves as the timer delay in start, so changing it moves when the scan
        // is stored.
        return 1000;
    }
}
