/*
 * Gathers many per-subsystem readings into one flat database row and defines the combined SQL
 * schema for those readings. Both toContentValues overloads put the "name" key first and then let
 * each component in the components map add its own keys to the same ContentValues. The static
 * getColumnDefinitions and getUpgradeStatements are the schema side: each joins the column
 * definitions or migration statements of every component class, and the session and report
 * databases call them when they create or upgrade their tables. The DatabaseConfig argument is
 * passed unchanged to every component, so all component columns are built under the same config.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.cell.AggregateMeasurement;
import com.raltatia.datacollection.measurements.cell.ConnectivityMeasurement;
import com.raltatia.datacollection.measurements.cell.BandwidthMeasurement;
import com.raltatia.datacollection.measurements.cell.BatteryInfo;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement2;
import com.raltatia.datacollection.measurements.cell.DeviceSettingsMeasurement;
import com.raltatia.datacollection.measurements.cell.LightSensorSource;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.NetworkOperatorMeasurement;
import com.raltatia.datacollection.measurements.cell.NetworkTypeMeasurement;
import com.raltatia.datacollection.measurements.cell.PermissionMeasurement;
import com.raltatia.datacollection.measurements.cell.PhoneStateMeasurement;
import com.raltatia.datacollection.measurements.cell.ProcessMeasurement;
import com.raltatia.datacollection.measurements.cell.ScreenStateSetting;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement2;
import com.raltatia.datacollection.measurements.cell.SignalMeasurement;
import com.raltatia.datacollection.measurements.cell.SimStateMeasurement;
import com.raltatia.datacollection.measurements.cell.TelephonyStateMeasurement;
import com.raltatia.datacollection.measurements.cell.ThermalMeasurement;
import com.raltatia.datacollection.measurements.cell.DataTrafficMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiController;
import com.raltatia.datacollection.measurements.cell.WifiMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Extends the package's own Measurement base class and also implements the callbacks Measurement
 * interface; the two share a simple name, so the base class is written fully qualified here.
 */
public class CompositeMeasurement extends com.raltatia.datacollection.measurements.Measurement implements Measurement, ResultProvider {

    /**
     * A composite returns the EMPTY routine event, so it adds no scheduled routine of its own.
     */
    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // ContentValues.put replaces an existing key, so a component that also writes "name"
        // overwrites the value set here.
        values.put("name", name);
        // Components write into the same object in the map's iteration order; when two components
        // use the same key, the one visited later wins.
        for (Measurement measurement : components.values()) {
            measurement.toContentValues(values);
        }

        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker
            marker) {
        // Same flow as the plain overload, but the TestMarker is handed on to every component so
        // each can write values for that phase.
        values.put("name", name);
        // Each component is cast to ResultProvider; one that does not implement it throws
        // ClassCastException, leaving the keys already added by earlier components in values.
        for (Measurement measurement : components.values()) {
            ((ResultProvider) measurement).toContentValues(values, marker);
        }

        return values;
    }

    /**
     * Callers pass the helper's oldVersion as currentVersion, so the argument order is (new, old).
     * The list that AggregateMeasurement returns is reused as the accumulator and returned, so it
     * must be mutable; callers append more statements to it. Statements run in the order they are
     * appended here.
     */
    public static List<String> getUpgradeStatements(int newVersion, int currentVersion,
                                                    String tableName, DatabaseUtil.DatabaseConfig
                                                            config) {
        List<String> upgradeStatements = AggregateMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config);
        upgradeStatements.addAll(NetworkTypeMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(ScreenStateSetting.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(SignalMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(ServiceStateMeasurement2.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(TelephonyStateMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        // LightSensorSource, CellInfoMeasurement2 and BatteryInfo are called through differently
        // named methods, but with the same four arguments, and their results are appended exactly
        // like the others.
        upgradeStatements.addAll(LightSensorSource.createTableStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(CellInfoMeasurement2.getCellValues
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(LocationMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(WifiMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(ConnectivityMeasurement.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(WifiController.getUpgradeStatements(newVersion,
                currentVersion, tableName, config));
        upgradeStatements.addAll(ProcessMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(ThermalMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(BatteryInfo.listFormatted
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(PermissionMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(DeviceSettingsMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(PhoneStateMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(NetworkOperatorMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(SimStateMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(DataTrafficMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        upgradeStatements.addAll(BandwidthMeasurement.getUpgradeStatements
                (newVersion, currentVersion, tableName, config));
        // This order is independent of the column order in getColumnDefinitions; only execution
        // order depends on it.
        return upgradeStatements;
    }

    /**
     * Produces the column part of a CREATE TABLE body: MeasurementColumns' names first, then each
     * component's definitions, in this order, which fixes the column order of new tables. The
     * first join uses ", " and the rest use ","; SQL ignores the difference. For parts "name
     * TEXT", "a INTEGER", "b REAL" the result is "name TEXT, a INTEGER,b REAL". Each part must be
     * non-empty, because an empty part gives ",," and the CREATE statement that embeds this string
     * then fails.
     */
    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return MeasurementColumns.getColumnNames(config) + ", "
                + AggregateMeasurement.getColumnDefinitions(config) + ","
                + NetworkTypeMeasurement.getColumnDefinitions(config) + ","
                + ScreenStateSetting.getColumnDefinitions(config) + ","
                + SignalMeasurement.getColumnDefinitions(config) + ","
                + ServiceStateMeasurement2.getColumnDefinitions(config) + ","
                + CellInfoMeasurement2.getCellValueName(config) + ","
                + LocationMeasurement.getColumnDefinitions(config) + ","
                + WifiMeasurement.getColumnDefinitions(config) + ","
                + ConnectivityMeasurement.getColumnDefinitions(config) + ","
                + WifiController.getColumnDefinitions(config) + ","
                + TelephonyStateMeasurement.getColumnDefinitions(config) + ","
                + LightSensorSource.createColumnDefinitions(config) + ","
                + ThermalMeasurement.getColumnDefinitions(config) + ","
                + PermissionMeasurement.getColumnDefinitions(config) + ","
                + BatteryInfo.formatAll(config) + ","
                + PhoneStateMeasurement.getColumnDefinitions(config) + ","
                + DeviceSettingsMeasurement.getColumnDefinitions(config) + ","
                + ProcessMeasurement.getColumnDefinitions(config) + ","
                + NetworkOperatorMeasurement.getColumnDefinitions(config) + ","
                + SimStateMeasurement.getColumnDefinitions(config) + ","
                + DataTrafficMeasurement.getColumnDefinitions(config) + ","
                + BandwidthMeasurement.getColumnDefinitions(config);
    }
}
