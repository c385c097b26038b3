/*
 * Declares the DEVICE_ON and POWER_CONNECTED columns with their SQL builders. It also holds
 * Reading, the single-column result that the device and power on/off measurers return. A Reading
 * writes one boolean under its field and maps it either to the boot and shutdown events or to the
 * power connect and disconnect events.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Columns of the device power state, written by the device and power on/off measurements.
 */
public class PhoneStateMeasurement {

    public enum PhoneStateField implements ColumnDefinition {
        DEVICE_ON(Boolean.class),
        POWER_CONNECTED(Boolean.class);

        final Class valueType;

        PhoneStateField(Class valueType) {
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

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, PhoneStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(PhoneStateField.values(), config);
    }

    /**
     * One device power reading: its column and whether the state holds.
     */
    static class Reading extends ColumnResult {
        /**
         * Fixed at construction, it chooses both the column written and the pair of events raised.
         */
        private final PhoneStateField field;
        private final boolean holds;

        Reading(PhoneStateField field, boolean holds) {
            this.field = field;
            this.holds = holds;
        }

        @Override
        final ColumnDefinition[] getColumns() {
            return new ColumnDefinition[]{field};
        }

        @Override
        final Object valueFor(ColumnDefinition column) {
            // The same flag goes to the one column that getColumns returns.
            return holds;
        }

        @Override
        public final EventScheduler.RoutineEvent getRoutineEvent() {
            // DEVICE_ON maps true to boot and false to shutdown, and any other field, here
            // POWER_CONNECTED, maps to the power events.
            if (field == PhoneStateField.DEVICE_ON) {
                return holds ? EventScheduler.RoutineEvent.DEVICE_BOOT : EventScheduler.RoutineEvent.DEVICE_SHUTDOWN;
            }
            return holds ? EventScheduler.RoutineEvent.POWER_CONNECTED : EventScheduler.RoutineEvent.POWER_DISCONNECTED;
        }
    }
}
