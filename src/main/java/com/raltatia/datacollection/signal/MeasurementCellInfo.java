/*
 * Wraps one composite Measurement as a CellInfo2 by resolving six component measurements once in
 * the constructor and reading cell, signal, service-state and wifi values from them on demand.
 * Most cell getters first map NETWORK_TYPE_INT to a radio technology and then pick the matching
 * cell parameter, choosing between two parameter sets by SDK level and the CI_POPULATED flag.
 * Absent components give -1, 0 or empty-string defaults. Signal percent and bars are both derived
 * from getSignalDbm plus a per-technology offset, and WifiSignalBundle reads the package-private
 * fields and readers directly.
 */
package com.raltatia.datacollection.signal;

import android.os.Build;

import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement2;
import com.raltatia.datacollection.measurements.cell.ConnectivityMeasurement;
import com.raltatia.datacollection.measurements.cell.AggregateMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement2;
import com.raltatia.datacollection.measurements.cell.SignalMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiMeasurement;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.NetworkTypes;

public class MeasurementCellInfo implements CellInfo2 {

    /**
     * Any of these component fields may be null when the source lacks that component; the readers
     * in this class check before use.
     */
    final CellInfoMeasurement2 networkMeasurement;
    final SignalMeasurement signalMeasurement;
    final ServiceStateMeasurement2 serviceMeasurement;
    final AggregateMeasurement timeMeasurement;
    final ConnectivityMeasurement connectivityMeasurement;
    final WifiMeasurement wifiMeasurement;


    /**
     * Looks the component up by class and narrows it with Class.cast, which passes null through,
     * so a missing component becomes a null field while a value of another type throws
     * ClassCastException.
     */
    private static <T extends com.raltatia.datacollection.measurements.callbacks.Measurement> T findComponent(Measurement measurement, Class<T> type) {
        return (T) type.cast(measurement.getComponent(type));

    }


    /**
     * The source must be non-null, since it is dereferenced for each of the six lookups.
     */
    public MeasurementCellInfo(Measurement source) {
        this.networkMeasurement = findComponent(source,CellInfoMeasurement2.class);
        this.signalMeasurement = findComponent(source,SignalMeasurement.class);
        this.serviceMeasurement = findComponent(source,ServiceStateMeasurement2.class);
        this.timeMeasurement = findComponent(source,AggregateMeasurement.class);
        this.connectivityMeasurement = findComponent(source,ConnectivityMeasurement.class);
        this.wifiMeasurement = findComponent(source,WifiMeasurement.class);
    }

    /**
     * AppUtils.asString receives null when there is no wifi measurement, so that conversion
     * decides the empty result.
     */
    final String readWifiString(WifiMeasurement.WifiField name) {
        return AppUtils.asString(this.wifiMeasurement == null ? null : this.wifiMeasurement.getWifiValue(name));
    }

    @Override
    public int getLac() {
        int lac;
        if (this.networkMeasurement == null) {
            lac = -1;
        } else {
            // NETWORK_TYPE_INT and, on newer SDKs, CI_POPULATED are unboxed without a null check,
            // so both must be set whenever a network measurement exists.
            int networkTypeInt = ((Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue();
            // Above SDK 16 with CI_POPULATED true, the technology-specific area code is used, e.g.
            // LTE reads LTE_TAC.
            if (Build.VERSION.SDK_INT > 16 && ((Boolean)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.CI_POPULATED)).booleanValue()) {
                lac = getLacForType(networkTypeInt);
            } else {
                // Otherwise WCDMA and LTE both read GSM_LAC, so an LTE cell without populated cell
                // info reports GSM_LAC rather than LTE_TAC; other technologies use getLacForType
                // either way.
                switch (NetworkTypes.getRadioTechnology(networkTypeInt)) {
                    case WCDMA:
                        lac = readNetworkInt(CellInfoMeasurement2.CellParameter.GSM_LAC);
                        break;
                    case LTE:
                        lac = readNetworkInt(CellInfoMeasurement2.CellParameter.GSM_LAC);
                        break;
                    default:
                        lac = getLacForType(networkTypeInt).intValue();
                        break;
                }
            }
        }

        return lac;
    }

    /**
     * Return the LAC according to the type of network.
     */
    private Integer getLacForType(int type) {
        Integer result;
        // CDMA and EVDO share CDMA_NET_ID, and GSM, UNKNOWN and any unlisted technology fall
        // through to GSM_LAC.
        switch (NetworkTypes.getRadioTechnology(type)) {
            case WCDMA:
                result = readNetworkInt(CellInfoMeasurement2.CellParameter.WCDMA_LAC);
                break;
            case LTE:
                result = readNetworkInt(CellInfoMeasurement2.CellParameter.LTE_TAC);
                break;
            case CDMA:
                //nobreak;
            case EVDO:
                result = readNetworkInt(CellInfoMeasurement2.CellParameter.CDMA_NET_ID);
                break;
            case GSM:
                //nobreak;
            case UNKNOWN:
                //nobreak;
            default:
                result = readNetworkInt(CellInfoMeasurement2.CellParameter.GSM_LAC);
                break;
        }
        return result;

    }

    @Override
    public int getPsc() {
        int psc;
        if (this.networkMeasurement == null) {
            psc = -1;
        } else {
            int networkTypeInt = ((Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue();
            // Only LTE (LTE_PCI) and the CDMA family (CDMA_SYS_ID) have a value here; GSM, WCDMA
            // and unknown types report -1.
            switch (NetworkTypes.getRadioTechnology(networkTypeInt)) {
                case LTE:
                    psc = readNetworkInt(CellInfoMeasurement2.CellParameter.LTE_PCI);
                    break;
                case EVDO:
                    psc = readNetworkInt(CellInfoMeasurement2.CellParameter.CDMA_SYS_ID);
                    break;
                case CDMA:
                    psc = readNetworkInt(CellInfoMeasurement2.CellParameter.CDMA_SYS_ID);
                    break;
                default:
                    psc = -1;
                    break;
            }
        }

        return psc;
    }

    @Override
    public int getCid() {
        int cid;
        if (this.networkMeasurement == null) {
            cid = -1;
        } else {
            int networkTypeInt = ((Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue();
            // LTE, EVDO, GSM and CDMA are matched first, so the default branch covers WCDMA,
            // UNKNOWN and any other technology.
            switch (NetworkTypes.getRadioTechnology(networkTypeInt)) {
                case LTE:
                    cid = readNetworkInt(CellInfoMeasurement2.CellParameter.LTE_CI);
                    break;
                case EVDO:
                    cid = readNetworkInt(CellInfoMeasurement2.CellParameter.CDMA_BSID);
                    break;
                case GSM:
                    cid = readNetworkInt(CellInfoMeasurement2.CellParameter.GSM_CID);
                    break;
                case CDMA:
                    cid = readNetworkInt(CellInfoMeasurement2.CellParameter.CDMA_BSID);
                    break;
                default:
                    // WCDMA gets WCDMA_CID only when CI_POPULATED is true; WCDMA without populated
                    // cell info, and every other unmatched type, report -1.
                    cid = NetworkTypes.getRadioTechnology(networkTypeInt) == NetworkTypes.RadioGeneration.WCDMA && ((Boolean)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.CI_POPULATED)).booleanValue() ? readNetworkInt(CellInfoMeasurement2.CellParameter.WCDMA_CID).intValue() : -1;
                    break;
            }
        }

        return cid;
    }

    /**
     * Parses the first three characters of getNetworkId, e.g. "310260" gives 310; a null id, one
     * shorter than three characters or a non-numeric prefix leaves 0.
     */
    final int getMcc() {
        int mcc = 0;
        String networkId = this.getNetworkId();
        if (networkId != null && networkId.length() >= 3) {
            try {
                mcc = Integer.parseInt(networkId.substring(0, 3));
            } catch (Exception ignored) {
                ;
            }
        }

        return mcc;
    }

    private int readSignalInt(SignalMeasurement.SignalField field) {
        return AppUtils.asInt(this.signalMeasurement == null ? null : this.signalMeasurement.getSignalValue(field));
    }

    final String readNetworkString(CellInfoMeasurement2.CellParameter name) {
        // Returns "" only when there is no network measurement; otherwise the raw value is cast,
        // so an absent parameter comes back as null.
        return (String)(this.networkMeasurement == null ? "" : this.networkMeasurement.getCellValue(name));
    }

    private Integer readNetworkInt(CellInfoMeasurement2.CellParameter name) {
        return AppUtils.asInt(this.networkMeasurement == null ? null : this.networkMeasurement.getCellValue(name));
    }

    @Override
    public String getNetworkId() {
        // NETWORK_ID wins when non-null, NETWORK_ID_SIM is the fallback; with no measurement
        // readNetworkString gives "", so "" is returned and the SIM value is never read.
        return this.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_ID) != null ? this.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_ID) : this.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_ID_SIM);
    }

    @Override
    public int getSignalDbm() {

        int result;
        // Returns 0 when there is no network measurement or no network type.
        if (this.networkMeasurement == null || this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT) == null) {
            result = 0;
        } else {
            int networkTypeInt = ((Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue();
            // Above SDK 16 with populated cell info, the CS_* cell parameters are preferred, with
            // SignalMeasurement values as fallback.
            if (Build.VERSION.SDK_INT > 16 && ((Boolean)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.CI_POPULATED)).booleanValue()) {
                switch (NetworkTypes.getRadioTechnology(networkTypeInt)) {
                    case WCDMA:
                        // Above SDK 18, CS_WCDMA_DBM is kept only inside (-113, -2], e.g. -85;
                        // otherwise the GSM ASU is converted as -113 + 2 × ASU, so ASU 10 gives
                        // -93. At SDK 17 and 18 the conversion is always used.
                        result = Build.VERSION.SDK_INT > 18 ? (readNetworkInt(CellInfoMeasurement2.CellParameter.CS_WCDMA_DBM).intValue() <= -2 && readNetworkInt(CellInfoMeasurement2.CellParameter.CS_WCDMA_DBM).intValue() > -113 ? readNetworkInt(CellInfoMeasurement2.CellParameter.CS_WCDMA_DBM) : -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH)) : -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH);
                        break;
                    case LTE:
                        result = readSignalInt(SignalMeasurement.SignalField.LTE_RSRP);
                        // A -1 RSRP is taken as no reading and CS_LTE_DBM replaces it.
                        if (result == -1) {
                            result = readNetworkInt(CellInfoMeasurement2.CellParameter.CS_LTE_DBM);
                        }
                        break;
                    case EVDO:
                        //nobreak;
                    case UNKNOWN:
                        result = readNetworkInt(CellInfoMeasurement2.CellParameter.CS_EVDO_DBM);
                        break;
                    case CDMA:
                        result = readNetworkInt(CellInfoMeasurement2.CellParameter.CS_CDMA_DBM);
                        break;
                    case GSM:
                        // CS_GSM_DBM is kept only below -1, e.g. -75; -1 or higher falls back to
                        // the ASU conversion.
                        result = readNetworkInt(CellInfoMeasurement2.CellParameter.CS_GSM_DBM).intValue() < -1 ? readNetworkInt(CellInfoMeasurement2.CellParameter.CS_GSM_DBM) : -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH);
                        break;
                    default:
                        result = 0;
                }
            } else {
                // Older SDKs or unpopulated cell info read only SignalMeasurement; GSM, WCDMA and
                // unlisted types all use -113 + 2 × ASU.
                switch (NetworkTypes.getRadioTechnology(networkTypeInt)) {
                    case WCDMA:
                        result = -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH);
                        break;
                    case LTE:
                        result = readSignalInt(SignalMeasurement.SignalField.LTE_RSRP);
                        break;
                    case CDMA:
                        result = readSignalInt(SignalMeasurement.SignalField.CDMA_DBM);
                        break;
                    case GSM:
                        result = -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH);
                        break;
                    case UNKNOWN:
                        //nobreak;
                    case EVDO:
                        result = readSignalInt(SignalMeasurement.SignalField.EVDO_DBM);
                        break;
                    default:
                        result = -113 + 2 * readSignalInt(SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH);
                        break;
                }
            }
        }

        return result;
    }

    @Override
    public String getNetworkType() {
        String data;
        if (this.serviceMeasurement == null) {
            data = "";
        } else {
            Integer serviceState = (Integer)this.serviceMeasurement.getServiceStateValue(ServiceStateMeasurement2.ServiceStateField.SS_STATE);
            // The type name is returned only when SS_STATE is exactly 0 and a network measurement
            // exists; a null or other state gives "", and NETWORK_TYPE_INT is then unboxed without
            // a null check.
            if (serviceState != null && serviceState.intValue() == 0 && this.networkMeasurement != null) {
                data = NetworkTypes.getNetworkTypeName(((Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue());
            } else {
                data = "";
            }
        }

        return data;
    }

    /**
     * 140 for LTE, CDMA and EVDO; 113 for everything else, including a missing measurement or
     * type. The offset is the dBm magnitude that maps to the bottom of the ASU scale in
     * getSignalPercent and getStrengthBars.
     */
    private int getSignalOffset() {
        int signalOffset;
        if (this.networkMeasurement == null) {
            signalOffset = 113;
        } else {
            Integer networkType = (Integer)this.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT);
            if (networkType == null) {
                signalOffset = 113;
            } else {
                switch (NetworkTypes.getRadioTechnology(networkType)) {
                    case WCDMA:
                        signalOffset = 113;
                        break;
                    case LTE:
                        signalOffset = 140;
                        break;
                    case CDMA:
                        //nobreak;
                    case EVDO:
                        signalOffset = 140;
                        break;
                    case UNKNOWN:
                        //nobreak;
                    case GSM:
                        //nobreak;
                    default:
                        signalOffset = 113;
                }
            }
        }

        return signalOffset;
    }

    @Override
    public int getSignalPercent() {
        int offset = getSignalOffset();
        int dbm = this.getSignalDbm();
        // The -1 fallback reports 0 percent.
        if (dbm == -1) {
            return 0;
        }
        // Maps dbm = -offset to 1 and dbm = 0 to 32: for LTE at -100 dBm, (40 / 140) × 31 + 1 ≈
        // 9.86; for GSM at -93 dBm, (20 / 113) × 31 + 1 ≈ 6.49. The 0 that getSignalDbm returns
        // without a network type gives 32.
        float asu = (float)((double)(dbm + offset) * 1.0 / (double)offset * 31.0 + 1.0);
        return SignalUtil.toPercent(asu);
    }

    @Override
    public int getStrengthBars() {
        int data;
        if (this.serviceMeasurement == null) {
            data = 0;
        } else {
            int dbm = this.getSignalDbm();
            // Unlike getSignalPercent this just halves the shifted value, e.g. GSM at -93 dBm
            // gives 20 / 2 = 10.0 and LTE at -100 dBm gives 40 / 2 = 20.0.
            float asu = (float)(dbm + this.getSignalOffset()) / 2.0F;
            Integer state = (Integer)this.serviceMeasurement.getServiceStateValue(ServiceStateMeasurement2.ServiceStateField.SS_STATE);
            // An SS_STATE of 0 and a known dBm are required for bars, otherwise 0. The same state
            // gate empties getNetworkType.
            data = state != null && state.intValue() == 0 && dbm != -1 ? SignalUtil.toBars(asu) : 0;
        }

        return data;
    }
}
