/*
 * Builds the traffic columns from two snapshots of the platform counters, taken by readCounters at
 * the start and end of an interval. Each column name is parsed into direction, quantity and
 * network, and counter picks the total and mobile entries for that pair. Cell is the mobile count
 * and wifi is total minus mobile. TOT columns give the end value and DELTA columns give end minus
 * start. Unsupported counters and a missing snapshot yield null.
 */
package com.raltatia.datacollection.measurements.cell;

import android.net.TrafficStats;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Device-wide traffic counters, split into wifi and cell, at the end of an interval and their
 * change over it. Packet drops are not counted by the platform and stay empty.
 */
public class DataTrafficMeasurement extends ColumnResult {

    /**
     * Counters in the order rx bytes, rx packets, tx bytes, tx packets, each as {total, mobile}.
     */
    static long[] readCounters() {
        return new long[]{
                TrafficStats.getTotalRxBytes(), TrafficStats.getMobileRxBytes(),
                TrafficStats.getTotalRxPackets(), TrafficStats.getMobileRxPackets(),
                TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes(),
                TrafficStats.getTotalTxPackets(), TrafficStats.getMobileTxPackets()};
    }

    /**
     * Either snapshot may be null, which empties every column that reads it.
     */
    private final long[] start;
    private final long[] end;

    DataTrafficMeasurement(long[] start, long[] end) {
        this.start = start;
        this.end = end;
    }

    public enum DataTrafficField implements ColumnDefinition {
        DT_DELTA_RX_BYTES_WIFI(Long.class),
        DT_DELTA_RX_BYTES_CELL(Long.class),
        DT_DELTA_RX_DROPS_WIFI(Long.class),
        DT_DELTA_RX_DROPS_CELL(Long.class),
        DT_DELTA_RX_PACKETS_WIFI(Long.class),
        DT_DELTA_RX_PACKETS_CELL(Long.class),
        DT_DELTA_TX_BYTES_WIFI(Long.class),
        DT_DELTA_TX_BYTES_CELL(Long.class),
        DT_DELTA_TX_DROPS_WIFI(Long.class),
        DT_DELTA_TX_DROPS_CELL(Long.class),
        DT_DELTA_TX_PACKETS_WIFI(Long.class),
        DT_DELTA_TX_PACKETS_CELL(Long.class),
        DT_TOT_RX_BYTES_WIFI(Long.class),
        DT_TOT_RX_BYTES_CELL(Long.class),
        DT_TOT_RX_DROPS_WIFI(Long.class),
        DT_TOT_RX_DROPS_CELL(Long.class),
        DT_TOT_RX_PACKETS_WIFI(Long.class),
        DT_TOT_RX_PACKETS_CELL(Long.class),
        DT_TOT_TX_BYTES_WIFI(Long.class),
        DT_TOT_TX_BYTES_CELL(Long.class),
        DT_TOT_TX_DROPS_WIFI(Long.class),
        DT_TOT_TX_DROPS_CELL(Long.class),
        DT_TOT_TX_PACKETS_WIFI(Long.class),
        DT_TOT_TX_PACKETS_CELL(Long.class);

        final Class valueType;

        DataTrafficField(Class valueType) {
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

    private static Long counter(long[] counters, String direction, String quantity, String network) {
        if (counters == null || quantity.equals("DROPS")) {
            return null;
        }
        // In the readCounters layout, RX adds 0 and TX adds 4, while BYTES adds 0 and PACKETS adds
        // 2. So TX PACKETS gives index 6, with its mobile count at 7.
        int index = (direction.equals("RX") ? 0 : 4) + (quantity.equals("BYTES") ? 0 : 2);
        long total = counters[index];
        long mobile = counters[index + 1];
        // TrafficStats.UNSUPPORTED is returned when the device lacks the counter, and without a
        // total no split is possible.
        if (total == TrafficStats.UNSUPPORTED) {
            return null;
        }
        // An unsupported mobile count is taken as no cell traffic, so the whole total counts as
        // wifi.
        if (mobile == TrafficStats.UNSUPPORTED) {
            mobile = 0;
        }
        return network.equals("CELL") ? mobile : total - mobile;
    }

    Object getFieldValue(DataTrafficField field) {
        // DT_DELTA_RX_BYTES_WIFI splits into DT, DELTA, RX, BYTES and WIFI, so parts 2 to 4 are
        // the direction, quantity and network.
        String[] parts = field.name().split("_");
        Long endValue = counter(end, parts[2], parts[3], parts[4]);
        if (parts[1].equals("TOT")) {
            return endValue;
        }
        Long startValue = counter(start, parts[2], parts[3], parts[4]);
        // Example: RX bytes of total 1000 and mobile 300 at start, then 1500 and 400 at end, give
        // a wifi delta of 1100 minus 700, which is 400, and a cell delta of 100.
        return endValue == null || startValue == null ? null : endValue - startValue;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return DataTrafficField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return getFieldValue((DataTrafficField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, DataTrafficField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(DataTrafficField.values(), config);
    }
}
