/*
 * Captures one snapshot of the battery broadcast extras, writes them into database columns and
 * turns the reading into a low or okay routine event. update copies the extras into fields. Both
 * toContentValues methods walk BatteryField in declaration order and fetch each value through
 * getFieldValue, so every enum constant needs a matching switch case. listFormatted and formatAll
 * pass the same enum to DatabaseUtil to build the column schema.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class BatteryInfo implements Measurement, ResultProvider {

    protected int level;
    protected int scale;
    protected int health;
    protected int plugged;
    protected int status;
    protected String technology;
    protected int temperature;
    protected int voltage;
    protected boolean present;

    /**
     * A null intent leaves every field as it was, which on a fresh object means zeros, a null
     * technology and present false. A missing int extra becomes -1, and a missing present extra
     * becomes true.
     */
    public final void update(final Intent batteryStatusIntent) {
        if (batteryStatusIntent != null) {
            level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            health = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            plugged = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            technology = batteryStatusIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            temperature = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            voltage = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            present = batteryStatusIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        }
    }

    @Override
    public final ContentValues toContentValues(final ContentValues values) {
        for(ColumnDefinition field:BatteryField.values()){
            // The column name is the enum constant's name, so renaming a constant renames its
            // database column.
            DatabaseUtil.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(final ContentValues values, final MeasurementLauncher.TestMarker marker) {
        for(ColumnDefinition field:BatteryField.values()){
            // The marker's text is appended to every column name, so BT_LEVEL is stored under
            // BT_LEVEL followed by the marker.
            DatabaseUtil.putValue(values, field.getColumnName() + marker.marker, getFieldValue(field));
        }
        return values;
    }

    @Override
    public RoutineEvent getRoutineEvent() {
        // This compares the raw level with 15 and does not divide it by scale. Because update
        // stores -1 when the extra is missing, a missing level also counts as dropped.
        final boolean batteryDropped = level <= 15;
        final boolean isCharging =
                status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        final boolean isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        final boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;

        boolean isWireless = false;
        // BATTERY_PLUGGED_WIRELESS only exists from API 17, so on older devices isWireless stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isWireless = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        final boolean hasCharger = isPlugged || isUsb || isWireless;

        // For example, level 10 with a discharging status and plugged 0 gives BATTERY_LOW. The
        // same level on USB, or with a charging or full status, gives BATTERY_OKAY.
        return batteryDropped && !isCharging && !hasCharger ? RoutineEvent.BATTERY_LOW
                : RoutineEvent.BATTERY_OKAY;
    }

    /**
     * Every constant reports version 3000000 from getVersion, and DatabaseUtil receives the
     * constants in declaration order.
     */
    public enum BatteryField implements ColumnDefinition {
        BT_LEVEL(Integer.class),
        BT_SCALE(Integer.class),
        BT_HEALTH(Integer.class),
        BT_PLUGGED(Integer.class),
        BT_STATUS(Integer.class),
        BT_TECH(String.class),
        BT_TEMP(Integer.class),
        BT_VOLT(Integer.class),
        BT_PRESENT(Boolean.class);

        final int code;
        final Class valueType;

        @Override
        public String getColumnName() {
            return this.name();
        }

        @Override
        public Class getColumnType() {
            return valueType;
        }

        @Override
        public int getVersion() {
            return code;
        }

        BatteryField(Class clazz) {
            this.valueType = clazz;
            this.code = 3000000;
        }
    };

    public static List<String> listFormatted(final int format, final int sdkVersion, final String separator, final DatabaseUtil.DatabaseConfig dbConfig) {
        return DatabaseUtil.buildAlterStatements(format, sdkVersion, separator, BatteryField.values(), dbConfig);
    }

    public static String formatAll(final DatabaseUtil.DatabaseConfig dbConfig) {
        return DatabaseUtil.buildColumnDefinitions(BatteryField.values(), dbConfig);
    }
    /**
     * The cast throws ClassCastException for any ColumnDefinition that is not a BatteryField. Each
     * BatteryField constant has its own case, so no BatteryField reaches the default branch.
     */
    private Object getFieldValue(ColumnDefinition field){
        switch ((BatteryField)field) {
            case BT_LEVEL:
                return level;
            case BT_SCALE:
                return scale;
            case BT_HEALTH:
                return health;
            case BT_PLUGGED:
                return plugged;
            case BT_STATUS:
                return status;
            case BT_TECH:
                return technology;
            case BT_TEMP:
                return temperature;
            case BT_VOLT:
                return voltage;
            case BT_PRESENT:
                return present;
            default:
                return null;
        }
    }

}
