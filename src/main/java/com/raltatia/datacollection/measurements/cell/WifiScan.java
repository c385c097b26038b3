/*
 * Wraps one scan result together with the name and time of the task that produced it. It serves
 * the seven WifiScanField columns through getColumns and valueFor. The name and time are fixed
 * when the object is built, while the other columns are read from the stored ScanResult when
 * asked. The static methods turn the columns into schema text through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.cell;

import android.net.wifi.ScanResult;

import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * One access point seen by a wifi scan.
 */
public class WifiScan extends ColumnResult {

    private final String name;
    private final long time;
    private final ScanResult scan;

    public WifiScan(MeasurementTask task, ScanResult scan) {
        // A null task gives a null WS_NAME.
        this.name = task == null ? null : task.name;
        // The time is fixed at construction: a task timestamp above 0 is kept, and otherwise the
        // current clock is used. For example, a timestamp of 0 gives the construction time.
        this.time = task != null && task.timestamp > 0 ? task.timestamp : System.currentTimeMillis();
        this.scan = scan;
    }

    public enum WifiScanField implements ColumnDefinition {
        WS_NAME(String.class),
        TIME(Long.class),
        WS_SSID(String.class),
        WS_BSSID(String.class),
        WS_CAPABILITIES(String.class),
        WS_FREQUENCY(Integer.class),
        WS_LEVEL(Integer.class);

        final Class valueType;

        WifiScanField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    /**
     * The SSID, BSSID, capabilities, frequency and level columns read scan directly, so scan must
     * be non-null when they are asked for.
     */
    Object getFieldValue(WifiScanField field) {
        switch (field) {
            case WS_NAME:
                return name;
            case TIME:
                return time;
            case WS_SSID:
                return scan.SSID;
            case WS_BSSID:
                return scan.BSSID;
            case WS_CAPABILITIES:
                return scan.capabilities;
            case WS_FREQUENCY:
                return scan.frequency;
            case WS_LEVEL:
                return scan.level;
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return WifiScanField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The cast holds because getColumns lists only WifiScanField values.
        return getFieldValue((WifiScanField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, WifiScanField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(WifiScanField.values(), config);
    }
}
