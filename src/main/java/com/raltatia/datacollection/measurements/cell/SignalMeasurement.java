/*
 * Wraps one SignalStrength, possibly null, and maps each SignalField column to a getter on it,
 * with API-level checks for fields that newer platforms add. ColumnResult reads the columns
 * through getColumns and valueFor, and the static helpers build the same columns' schema strings
 * through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.cell;

import android.os.Build;
import android.telephony.SignalStrength;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * One reading of the signal strength of a SIM.
 */
public class SignalMeasurement extends ColumnResult {

    private final SignalStrength signalStrength;

    public SignalMeasurement(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Column names are the constant names, and every constant carries the same version.
     */
    public enum SignalField implements ColumnDefinition {
        CDMA_DBM(Integer.class),
        CDMA_ECIO(Integer.class),
        EVDO_DBM(Integer.class),
        EVDO_ECIO(Integer.class),
        EVDO_SNR(Integer.class),
        GSM_BIT_ERROR_RATE(Integer.class),
        GSM_SIGNAL_STRENGTH(Integer.class),
        LTE_RSRP(Integer.class),
        SIGNAL_LEVEL(Integer.class),
        IS_GSM(Boolean.class);

        final Class valueType;

        SignalField(Class valueType) {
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
     * The value of the field, or null when there is no reading or the platform lacks the field.
     */
    public Object getSignalValue(SignalField field) {
        // A null strength, which a SIM with no delivered or current value produces, makes every
        // column null.
        if (signalStrength == null) {
            return null;
        }
        switch (field) {
            case CDMA_DBM:
                // The getters' int results are boxed to Integer to match the column types. The raw
                // platform value is stored, never replaced by null.
                return signalStrength.getCdmaDbm();
            case CDMA_ECIO:
                return signalStrength.getCdmaEcio();
            case EVDO_DBM:
                return signalStrength.getEvdoDbm();
            case EVDO_ECIO:
                return signalStrength.getEvdoEcio();
            case EVDO_SNR:
                return signalStrength.getEvdoSnr();
            case GSM_BIT_ERROR_RATE:
                return signalStrength.getGsmBitErrorRate();
            case GSM_SIGNAL_STRENGTH:
                return signalStrength.getGsmSignalStrength();
            case LTE_RSRP:
                // getCellSignalStrengths needs API 29. The first LTE entry in the list supplies
                // RSRP, and a list without one, or an older platform, gives null.
                if (Build.VERSION.SDK_INT >= 29) {
                    for (android.telephony.CellSignalStrength s : signalStrength.getCellSignalStrengths()) {
                        if (s instanceof android.telephony.CellSignalStrengthLte) {
                            return ((android.telephony.CellSignalStrengthLte) s).getRsrp();
                        }
                    }
                }
                return null;
            case SIGNAL_LEVEL:
                // getLevel needs API 23; below that level the column is null.
                return Build.VERSION.SDK_INT >= 23 ? signalStrength.getLevel() : null;
            case IS_GSM:
                // isGsm returns a primitive boolean, which is boxed to match the Boolean column.
                return signalStrength.isGsm();
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return SignalField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The cast holds for the columns getColumns returns.
        return getSignalValue((SignalField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        // Covers all ten signal columns, passing both versions.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, SignalField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(SignalField.values(), config);
    }
}
