/*
 * Captures the current wifi connection from a WifiManager when it is built. It adds the security
 * capabilities string of the scan result whose BSSID matches, and serves the eight WifiField
 * columns through getColumns and valueFor. Each column is read from the stored WifiInfo when it is
 * asked for. The static methods turn the columns into schema text through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.cell;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * The wifi connection at the time of the reading.
 */
public class WifiMeasurement extends ColumnResult {

    private final WifiInfo wifiInfo;
    private String capabilities;

    public WifiMeasurement(WifiManager wifiManager) {
        // A null manager leaves wifiInfo null, and every column then reads null.
        this.wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Scan results are searched only when there is a BSSID to match against.
        if (wifiManager != null && wifiInfo != null && wifiInfo.getBSSID() != null) {
            try {
                // If reading the scan results throws SecurityException, the exception is dropped
                // and capabilities stays null.
                for (ScanResult scan : wifiManager.getScanResults()) {
                    // BSSIDs are compared ignoring case. The loop does not stop at a match, so
                    // when several results share the BSSID, the last one's capabilities are kept.
                    if (wifiInfo.getBSSID().equalsIgnoreCase(scan.BSSID)) {
                        capabilities = scan.capabilities;
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
    }

    public enum WifiField implements ColumnDefinition {
        WF_SSID(String.class),
        WF_BSSID(String.class),
        WF_IP(Integer.class),
        WF_MAC_ADDRESS(String.class),
        WF_CAPABILITIES(String.class),
        WF_RSSI(Integer.class),
        WF_LINK_SPEED(Integer.class),
        WF_FREQUENCY(Integer.class);

        final Class valueType;

        WifiField(Class valueType) {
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
     * The value of the field, or null when there is no connection info.
     */
    public Object getWifiValue(WifiField field) {
        if (wifiInfo == null) {
            return null;
        }
        switch (field) {
            case WF_SSID:
                return wifiInfo.getSSID();
            case WF_BSSID:
                return wifiInfo.getBSSID();
            case WF_IP:
                // The address is returned as the int that WifiInfo gives, not as dotted text.
                return wifiInfo.getIpAddress();
            case WF_MAC_ADDRESS:
                return wifiInfo.getMacAddress();
            case WF_CAPABILITIES:
                // This comes from the constructor's scan match, not from WifiInfo, so it can be
                // null while the other columns are set.
                return capabilities;
            case WF_RSSI:
                return wifiInfo.getRssi();
            case WF_LINK_SPEED:
                return wifiInfo.getLinkSpeed();
            case WF_FREQUENCY:
                return wifiInfo.getFrequency();
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return WifiField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The cast holds because getColumns lists only WifiField values.
        return getWifiValue((WifiField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, WifiField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(WifiField.values(), config);
    }
}
