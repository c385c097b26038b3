/*
 * Supplies light sensor readings as table columns: valueFor maps each LightSensorField column to
 * the inherited reading value or accuracy, and getColumns returns the enum values. The static
 * methods build column definitions and upgrade statements from the same enum through DatabaseUtil,
 * so the stored schema and the supplied values come from one list.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class LightSensorSource extends SensorCollector
{
    public LightSensorSource() {
        super();
    }

    public static List<String> createTableStatements(int oldVersion, int newVersion, String str, DatabaseUtil.DatabaseConfig databaseConfig)
    {
        return DatabaseUtil.buildAlterStatements(oldVersion, newVersion, str, LightSensorField.values(), databaseConfig);
    }

    public static String createColumnDefinitions(DatabaseUtil.DatabaseConfig databaseConfig)
    {
        return DatabaseUtil.buildColumnDefinitions(LightSensorField.values(), databaseConfig);
    }

    @Override
    final Object valueFor(ColumnDefinition columnDefinition)
    {
        // The cast assumes callers only pass columns from getColumns(), which returns
        // LightSensorField values; any other ColumnDefinition throws ClassCastException.
        LightSensorField lightSensorField = (LightSensorField)columnDefinition;
        Float value;
        switch (lightSensorField)
        {

            case LIGHT:
            value = this.value;
            break;
        case LIGHT_ACC:
            value = this.accuracy;
            break;
        // Not reached by the two current constants; a constant added without its own case yields
        // null.
        default:

            value = null;
        }
        return value;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return LightSensorField.values();
    }

    public enum LightSensorField implements ColumnDefinition
    {
        LIGHT(Float.class),
        LIGHT_ACC(Integer.class);

        final Class valueType;
        final int minVersion;

        @Override
        public final String getColumnName() {
            return this.name();
        }

        @Override
        public final Class getColumnType() {
            return this.valueType;
        }

        @Override
        public final int getVersion() {
            return this.minVersion;
        }

        private LightSensorField(Class valueType) {
            this.valueType = valueType;
            // Both columns share one minimum version, 3000000.
            this.minVersion = 3000000;
        }
    }
}
