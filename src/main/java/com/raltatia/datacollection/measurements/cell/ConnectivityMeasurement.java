/*
 * Holds one connectivity reading (the active network type, the wifi flag, and the link's
 * downstream and upstream rates) and writes it as four columns through ColumnResult. getColumns
 * lists the two ConnectivityField columns followed by the two BandwidthMeasurement columns.
 * valueFor returns the stored rate for the bandwidth columns and hands the other two to
 * getFieldValue. The wifi flag also chooses the routine event the reading raises. The static
 * builders give the create and upgrade SQL for the two ConnectivityField columns only.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Which kind of network the device is connected through, and whether that is wifi.
 */
public class ConnectivityMeasurement extends ColumnResult {

    /**
     * The ConnectivityManager type of the active network, -1 when there is none.
     */
    public final int networkConnectionType;
    /**
     * Null when the wifi state is unknown, and getRoutineEvent then treats it as disconnected.
     */
    public final Boolean wifiConnected;
    /**
     * Either rate may be null, and it is stored and written unchanged.
     */
    private final Integer downstreamKbps;
    private final Integer upstreamKbps;

    public ConnectivityMeasurement(int networkConnectionType, Boolean wifiConnected, Integer downstreamKbps,
                                   Integer upstreamKbps) {
        this.networkConnectionType = networkConnectionType;
        this.wifiConnected = wifiConnected;
        this.downstreamKbps = downstreamKbps;
        this.upstreamKbps = upstreamKbps;
    }

    public enum ConnectivityField implements ColumnDefinition {
        NETWORK_CONNECTION_TYPE(Integer.class),
        WIFI_CONNECTED(Boolean.class);

        final Class valueType;

        ConnectivityField(Class valueType) {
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

    Object getFieldValue(ConnectivityField field) {
        // Any field other than NETWORK_CONNECTION_TYPE yields the wifi flag. The int is boxed to
        // Integer to match that column's type.
        return field == ConnectivityField.NETWORK_CONNECTION_TYPE ? (Object) networkConnectionType : wifiConnected;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return new ColumnDefinition[]{ConnectivityField.NETWORK_CONNECTION_TYPE, ConnectivityField.WIFI_CONNECTED,
                BandwidthMeasurement.BandwidthField.LINK_DOWNSTREAM_KBPS, BandwidthMeasurement.BandwidthField.LINK_UPSTREAM_KBPS};
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The bandwidth columns are checked first because they are not ConnectivityField constants
        // and would fail the cast below.
        if (column == BandwidthMeasurement.BandwidthField.LINK_DOWNSTREAM_KBPS) {
            return downstreamKbps;
        }
        if (column == BandwidthMeasurement.BandwidthField.LINK_UPSTREAM_KBPS) {
            return upstreamKbps;
        }
        return getFieldValue((ConnectivityField) column);
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        // Boolean.TRUE.equals keeps a null flag from being unboxed, so an unknown wifi state gives
        // WIFI_DISCONNECTED.
        return Boolean.TRUE.equals(wifiConnected) ? EventScheduler.RoutineEvent.WIFI_CONNECTED
                : EventScheduler.RoutineEvent.WIFI_DISCONNECTED;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ConnectivityField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(ConnectivityField.values(), config);
    }
}
