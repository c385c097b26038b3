/*
 * Wraps one ServiceState, possibly null, together with network, phone and SIM values read from the
 * TelephonyManager at construction, and writes both sets as columns. The ServiceStateField columns
 * go through ColumnResult via getColumns and valueFor. The telephony values are kept in a map
 * keyed by other measurements' column names and added after them in toContentValues.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.NetworkTypes;

import java.util.List;

/**
 * One reading of the service state of a SIM.
 */
public class ServiceStateMeasurement2 extends ColumnResult {

    private final ServiceState serviceState;

    /**
     * The network, phone and SIM columns read from the manager with the service state.
     */
    private final java.util.Map<String, Object> telephonyValues = new java.util.HashMap<>();

    public ServiceStateMeasurement2(ServiceState serviceState, TelephonyManager telephonyManager) {
        this.serviceState = serviceState;
        // With a null manager the map stays empty, and only the service state columns are written.
        if (telephonyManager != null) {
            int networkType = telephonyManager.getNetworkType();
            // With a service state, the generation is derived from both the network type and the
            // state's getState value. Without one, it comes from the network type alone.
            telephonyValues.put(NetworkTypeMeasurement.NetworkTypeField.NETWORK_GENERATION.name(), serviceState == null
                    ? NetworkTypes.getDetailedNetworkType(networkType).name()
                    : NetworkTypes.getServiceState(networkType, serviceState.getState()).name());
            telephonyValues.put(NetworkTypeMeasurement.NetworkTypeField.RADIO_TECHNOLOGY.name(),
                    NetworkTypes.getRadioTechnology(networkType).name());
            telephonyValues.put(TelephonyStateMeasurement.TelephonyStateField.PHONE_TYPE.name(), telephonyManager.getPhoneType());
            // getPhoneCount needs API 23 and getSimCarrierId needs API 28; below those levels the
            // entry is stored as null.
            telephonyValues.put(TelephonyStateMeasurement.TelephonyStateField.PHONE_COUNT.name(),
                    Build.VERSION.SDK_INT >= 23 ? telephonyManager.getPhoneCount() : null);
            // The manager's integer constants are stored as they are, without translation.
            telephonyValues.put(SimStateMeasurement.SimStateField.SIM_STATE.name(), telephonyManager.getSimState());
            telephonyValues.put(SimStateMeasurement.SimStateField.SIM_COUNTRY_ISO.name(), telephonyManager.getSimCountryIso());
            telephonyValues.put(NetworkOperatorMeasurement.NetworkOperatorField.NETWORK_COUNTRY_ISO.name(),
                    telephonyManager.getNetworkCountryIso());
            telephonyValues.put(NetworkOperatorMeasurement.NetworkOperatorField.SIM_CARRIER_ID.name(),
                    Build.VERSION.SDK_INT >= 28 ? telephonyManager.getSimCarrierId() : null);
        }
    }

    public enum ServiceStateField implements ColumnDefinition {
        SS_STATE(Integer.class),
        SS_ROAMING(Boolean.class),
        SS_OPERATOR_NUMERIC(String.class),
        SS_OPERATOR_ALPHA(String.class),
        SS_MANUAL_SELECTION(Boolean.class);

        final Class valueType;

        ServiceStateField(Class valueType) {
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
     * The value of the field, or null before any service state arrived.
     */
    public Object getServiceStateValue(ServiceStateField field) {
        // Every field reads null when no service state was given, even though the telephony map
        // may still hold values.
        if (serviceState == null) {
            return null;
        }
        switch (field) {
            case SS_STATE:
                return serviceState.getState();
            case SS_ROAMING:
                return serviceState.getRoaming();
            case SS_OPERATOR_NUMERIC:
                return serviceState.getOperatorNumeric();
            case SS_OPERATOR_ALPHA:
                // The long operator name is used, not the short one.
                return serviceState.getOperatorAlphaLong();
            case SS_MANUAL_SELECTION:
                return serviceState.getIsManualSelection();
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return ServiceStateField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The cast holds for the columns getColumns returns.
        return getServiceStateValue((ServiceStateField) column);
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // The ServiceStateField columns are written first, then the telephony entries under the
        // column names of the measurements they belong to.
        super.toContentValues(values);
        for (java.util.Map.Entry<String, Object> entry : telephonyValues.entrySet()) {
            DatabaseUtil.putValue(values, entry.getKey(), entry.getValue());
        }
        return values;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker marker) {
        super.toContentValues(values, marker);
        for (java.util.Map.Entry<String, Object> entry : telephonyValues.entrySet()) {
            // Each key gets marker.marker appended. For example, SIM_STATE with marker text _X is
            // written as SIM_STATE_X.
            DatabaseUtil.putValue(values, entry.getKey() + marker.marker, entry.getValue());
        }
        return values;
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        // Covers only the ServiceStateField columns; the telephony columns belong to the other
        // measurements' enums.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ServiceStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(ServiceStateField.values(), config);
    }
}
