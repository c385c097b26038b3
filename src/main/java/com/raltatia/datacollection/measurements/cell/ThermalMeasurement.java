/*
 * Builds the schema text for the ambient readings. It combines the temperature and pressure field
 * enums with the humidity columns from HumidityCollector, keeping the same order in the upgrade
 * statements and in the column definitions.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;
import java.util.ArrayList;

/**
 * Columns of the ambient sensor readings: temperature, pressure and humidity.
 */
public class ThermalMeasurement {

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        List<String> statements = new ArrayList<>();
        // Temperature statements come first, then pressure, then humidity, and each group's list
        // is appended whole.
        statements.addAll(DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName,
                TemperatureMeasurement.TemperatureField.values(), config));
        statements.addAll(DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName,
                PressureMeasurement.PressureField.values(), config));
        // The humidity columns come from HumidityCollector's own method rather than from a field
        // enum.
        statements.addAll(HumidityCollector.createTableStatements(newVersion, oldVersion, tableName, config));
        return statements;
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        // Joins the three definition groups with commas, in the same order as
        // getUpgradeStatements.
        return DatabaseUtil.buildColumnDefinitions(TemperatureMeasurement.TemperatureField.values(), config) + ","
                + DatabaseUtil.buildColumnDefinitions(PressureMeasurement.PressureField.values(), config) + ","
                + HumidityCollector.createColumnDefinitions(config);
    }
}
