/*
 * Captures one cell as a map of column values. One constructor takes the platform's CellInfo types
 * and the other the legacy NeighboringCellInfo; each records operator, registration and capture
 * time, then the identity and signal fields of the cell's radio family. Fields the cell does not
 * report, or reports as unavailable, are never put, so they read as null. getColumns and valueFor
 * let ColumnResult write every CellField, with the radio type stored by name, and the static
 * methods pass the same columns to DatabaseUtil for table creation and upgrades.
 */
package com.raltatia.datacollection.measurements.cell;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;

import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.NetworkTypes.RadioType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One cell seen by a cell scan: the serving cell or a neighbour.
 */
public class CellInfoSource extends ColumnResult {

    /**
     * EnumMap keeps the entries in CellField declaration order; an absent key means no value.
     */
    private final Map<CellField, Object> values = new EnumMap<>(CellField.class);
    private final RadioType type;

    public CellInfoSource(MeasurementTask task, CellInfo cellInfo, String operator) {
        values.put(CellField.CN_NETWORK_ID, operator);
        values.put(CellField.CN_REGISTERED, cellInfo.isRegistered());
        // Wall-clock time at construction, not the time the platform measured the cell.
        values.put(CellField.CN_TIME, System.currentTimeMillis());
        // Exactly one branch sets type, as the final field requires. For example, a CellInfoLte
        // fills only the CN_LTE_* columns, so its CN_GSM_LAC stays null.
        if (cellInfo instanceof CellInfoGsm) {
            type = RadioType.GSM;
            CellIdentityGsm id = ((CellInfoGsm) cellInfo).getCellIdentity();
            putKnown(CellField.CN_GSM_LAC, id.getLac());
            putKnown(CellField.CN_GSM_CID, id.getCid());
            putKnown(CellField.CN_GSM_DBM, ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm());
        } else if (cellInfo instanceof CellInfoWcdma) {
            type = RadioType.WCDMA;
            CellIdentityWcdma id = ((CellInfoWcdma) cellInfo).getCellIdentity();
            putKnown(CellField.CN_WCDMA_LAC, id.getLac());
            putKnown(CellField.CN_WCDMA_CID, id.getCid());
            putKnown(CellField.CN_PSC, id.getPsc());
        } else if (cellInfo instanceof CellInfoLte) {
            type = RadioType.LTE;
            CellIdentityLte id = ((CellInfoLte) cellInfo).getCellIdentity();
            putKnown(CellField.CN_LTE_TAC, id.getTac());
            putKnown(CellField.CN_LTE_CI, id.getCi());
            putKnown(CellField.CN_LTE_PCI, id.getPci());
            putKnown(CellField.CN_LTE_DBM, ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm());
        } else if (cellInfo instanceof CellInfoCdma) {
            type = RadioType.CDMA;
            CellIdentityCdma id = ((CellInfoCdma) cellInfo).getCellIdentity();
            putKnown(CellField.CN_CDMA_NET_ID, id.getNetworkId());
            putKnown(CellField.CN_CDMA_SYS_ID, id.getSystemId());
            putKnown(CellField.CN_CDMA_BSID, id.getBasestationId());
            // CDMA signal uses getCdmaDbm, the CDMA-specific strength.
            putKnown(CellField.CN_CDMA_DBM, ((CellInfoCdma) cellInfo).getCellSignalStrength().getCdmaDbm());
        } else {
            type = RadioType.UNKNOWN;
        }
        values.put(CellField.CN_TYPE, type);
    }

    /**
     * Legacy neighbour info carries no radio family here, so it is marked unregistered and UNKNOWN
     * and fills the generic CN_LAC, CN_CID, CN_PSC and CN_RSSI columns.
     */
    public CellInfoSource(MeasurementTask task, NeighboringCellInfo cellInfo, String operator) {
        values.put(CellField.CN_NETWORK_ID, operator);
        values.put(CellField.CN_REGISTERED, false);
        values.put(CellField.CN_TIME, System.currentTimeMillis());
        putKnown(CellField.CN_LAC, cellInfo.getLac());
        putKnown(CellField.CN_CID, cellInfo.getCid());
        putKnown(CellField.CN_PSC, cellInfo.getPsc());
        putKnown(CellField.CN_RSSI, cellInfo.getRssi());
        type = RadioType.UNKNOWN;
        values.put(CellField.CN_TYPE, type);
    }

    /**
     * Values the platform reports as unavailable are left out, so they read as null.
     */
    private void putKnown(CellField field, int value) {
        // Integer.MAX_VALUE is the platform's unavailable marker for CellInfo fields and
        // UNKNOWN_CID (-1) the neighbour one. The -1 check applies to every field, so a reported
        // -1 is dropped from any column.
        if (value != Integer.MAX_VALUE && value != NeighboringCellInfo.UNKNOWN_CID) {
            values.put(field, value);
        }
    }

    public enum CellField implements ColumnDefinition {
        CN_TYPE(String.class),
        CN_NETWORK_ID(String.class),
        CN_REGISTERED(Boolean.class),
        CN_TIME(Long.class),
        CN_LAC(Integer.class),
        CN_CID(Integer.class),
        CN_PSC(Integer.class),
        CN_RSSI(Integer.class),
        CN_GSM_LAC(Integer.class),
        CN_GSM_CID(Integer.class),
        CN_GSM_DBM(Integer.class),
        CN_WCDMA_LAC(Integer.class),
        CN_WCDMA_CID(Integer.class),
        CN_LTE_TAC(Integer.class),
        CN_LTE_CI(Integer.class),
        CN_LTE_PCI(Integer.class),
        CN_LTE_DBM(Integer.class),
        CN_CDMA_NET_ID(Integer.class),
        CN_CDMA_SYS_ID(Integer.class),
        CN_CDMA_BSID(Integer.class),
        CN_CDMA_DBM(Integer.class);

        final Class valueType;

        CellField(Class valueType) {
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
     * The value of the field; CN_TYPE gives the NetworkTypes.RadioType of the cell.
     */
    public Object getFieldValue(CellField field) {
        // For a GSM cell this returns RadioType.GSM for CN_TYPE, while the stored column gets the
        // string "GSM".
        return values.get(field);
    }

    private Object getStoredValue(CellField field) {
        // Converts the type to its name so the value matches CN_TYPE's declared String column
        // type.
        return field == CellField.CN_TYPE ? type.name() : values.get(field);
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return CellField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // A column that is not a CellField throws ClassCastException here.
        return getStoredValue((CellField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, CellField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(CellField.values(), config);
    }
}
