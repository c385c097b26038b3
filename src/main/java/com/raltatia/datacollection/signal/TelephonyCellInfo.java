/*
 * Exposes CellInfo2 values read from a single CellInfoSource keyed by CellField. Above SDK 22 each
 * identity and dBm getter switches on the RadioType stored under CN_TYPE to choose a
 * per-technology field; at SDK 22 and below it reads one generic field (CN_LAC, CN_PSC, CN_CID or
 * CN_RSSI). A null source gives -1 or "", and getSignalPercent and getStrengthBars turn a -1 dBm
 * into 0 and otherwise derive ASU with a fixed offset of 113.
 */
package com.raltatia.datacollection.signal;

import android.os.Build;

import com.raltatia.datacollection.measurements.cell.CellInfoSource;
import com.raltatia.datacollection.measurements.cell.CellInfoSource.CellField;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.NetworkTypes.RadioType;

/**
 *  Like MeasurementCellInfo but get CN values from CellInfoSource,
 *  whereas the latter pulls them from SignalMeasurement, ServiceStateMeasurement
 *  and CellInfoMeasurement.
 */
public class TelephonyCellInfo implements CellInfo2 {

    /**
     * May be null; each getter checks it before reading.
     */
    final CellInfoSource source;

    public TelephonyCellInfo(CellInfoSource source) {
        this.source = source;
    }

    @Override
    public int getLac() {
        int lac;
        if (this.source == null) {
            lac = -1;
        } else if (Build.VERSION.SDK_INT > 22) {
            // CN_TYPE must be set above SDK 22: switching on a null enum throws
            // NullPointerException, and the cast fails for a non-RadioType value.
            RadioType type = (RadioType)this.source.getFieldValue(CellField.CN_TYPE);
            switch (type) {
                case CDMA:
                    lac = readField(CellField.CN_CDMA_NET_ID);
                    break;
                case GSM:
                    lac = readField(CellField.CN_GSM_LAC);
                    break;
                case WCDMA:
                    lac = readField(CellField.CN_WCDMA_LAC);
                    break;
                case LTE:
                    lac = readField(CellField.CN_LTE_TAC);
                    break;
                default:
                    // Any RadioType other than the four listed reports -1.
                    lac = -1;
                    break;
            }
        } else {
            lac = readField(CellField.CN_LAC);
        }

        return lac;
    }

    @Override
    public int getPsc() {
        int psc;
        if (this.source == null) {
            psc = -1;
        } else if (Build.VERSION.SDK_INT > 22) {
            RadioType type = (RadioType)this.source.getFieldValue(CellField.CN_TYPE);
            switch (type) {
                case CDMA:
                    psc = readField(CellField.CN_CDMA_SYS_ID);
                    break;
                case LTE:
                    psc = readField(CellField.CN_LTE_PCI);
                    break;
                // GSM and WCDMA have no value here and report -1.
                default:
                    psc = -1;
                    break;
            }
        } else {
            psc = readField(CellField.CN_PSC);
        }

        return psc;
    }

    @Override
    public int getCid() {
        int id;
        if (this.source == null) {
            id = -1;
        } else if (Build.VERSION.SDK_INT > 22) {
            RadioType type = (RadioType)this.source.getFieldValue(CellField.CN_TYPE);
            switch (type) {
                case CDMA:
                    id = readField(CellField.CN_CDMA_BSID);
                    break;
                case GSM:
                    id = readField(CellField.CN_GSM_CID);
                    break;
                case WCDMA:
                    id = readField(CellField.CN_WCDMA_CID);
                    break;
                case LTE:
                    id = readField(CellField.CN_LTE_CI);
                    break;
                default:
                    id = -1;
                    break;
            }
        } else {
            id = readField(CellField.CN_CID);
        }

        return id;
    }

    private Integer readField(CellField name) {
        return AppUtils.asInt(this.source == null ? null : this.source.getFieldValue(name));
    }

    @Override
    public int getSignalDbm() {
        int dbm;
        if (this.source == null) {
            dbm = -1;
        } else if (Build.VERSION.SDK_INT > 22) {
            RadioType type = (RadioType)this.source.getFieldValue(CellField.CN_TYPE);
            switch (type) {
                case CDMA:
                    dbm = readField(CellField.CN_CDMA_DBM);
                    break;
                case GSM:
                    dbm = readField(CellField.CN_GSM_DBM);
                    break;
                case LTE:
                    dbm = readField(CellField.CN_LTE_DBM);
                    break;
                // WCDMA is not matched, so it yields -1, which getSignalPercent and
                // getStrengthBars report as 0.
                default:
                    dbm = -1;
                    break;
            }
        } else {
            // Converts the generic ASU to dBm, e.g. RSSI 15 gives -83.
            dbm = -113 + 2 * readField(CellField.CN_RSSI);
        }

        return dbm;
    }

    @Override
    public int getSignalPercent() {
        // Converts dBm back to ASU: -93 dBm gives 10.0. The -1 fallback reports 0 percent.
        int dbm = getSignalDbm();
        if (dbm == -1) {
            return 0;
        }
        float asu = (dbm + 113) / 2.0F;
        return SignalUtil.toPercent(asu);
    }

    @Override
    public int getStrengthBars() {
        int dbm = getSignalDbm();
        if (dbm == -1) {
            return 0;
        }
        // Unlike MeasurementCellInfo, the offset is fixed at 113 for every type and no service
        // state is consulted.
        float asu = (dbm + 113) / 2.0F;
        return SignalUtil.toBars(asu);
    }

    @Override
    public String getNetworkType() {
        // Reports the enum constant name, e.g. "LTE"; CN_TYPE must be present whenever a source
        // exists, since name() is called on it directly.
        return this.source == null ? "" : ((RadioType)this.source.getFieldValue(CellField.CN_TYPE)).name();
    }

    @Override
    public String getNetworkId() {
        CellField name = CellField.CN_NETWORK_ID;
        return AppUtils.asString(this.source == null ? null : this.source.getFieldValue(name));
    }
}
