package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Whether wifi is switched on, as last told by the wifi monitors. The one instance is also the reading of its measurement.
 */
public class WifiController implements Measurement, ResultProvider {

    private static final WifiController instance = new WifiController();

    private volatile Boolean wifiOn;

    private WifiController() {
    }

    public static WifiController getInstance() {
        return instance;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public Boolean isWifiOn() {
        return wifiOn;
    }

    public enum WifiStateField implements ColumnDefinition {
        WIFI_ON(Boolean.class);

        final Class valueType;

        WifiStateField(Class valueType) {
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

    Object getFieldValue(WifiStateField field) {
        return wifiOn;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (WifiStateField field : WifiStateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        for (WifiStateField field : WifiStateField.values()) {
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return wifiOn == null ? EventScheduler.RoutineEvent.EMPTY
                : wifiOn ? EventScheduler.RoutineEvent.WIFI_ON : EventScheduler.RoutineEvent.WIFI_OFF;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, WifiStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(WifiStateField.values(), config);
    }
}
