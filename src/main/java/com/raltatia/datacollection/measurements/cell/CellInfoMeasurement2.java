/*
 * Captures a one-time snapshot of the phone's radio and network state from a TelephonyManager and
 * exposes it as database columns. The nested enum lists every column with its value type and
 * version number. The constructor reads all telephony and settings values into fields.
 * getCellValue maps each enum constant to its field, returning null when the flag for that column
 * group is not set. toContentValues feeds every enum constant through getCellValue into a
 * ContentValues, and the static helpers pass the same enum array to DatabaseUtil to build schema
 * text. The constructor is the only place in this class that queries the device.
 */
package com.raltatia.datacollection.measurements.cell;

import android.Manifest;
import android.content.ContentValues;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.NetworkTypes;

import java.lang.reflect.Method;
import java.util.List;

public class CellInfoMeasurement2 implements Measurement, ResultProvider {

    /**
     * Each constant's name is its column name, and its two constructor arguments give the number
     * returned by getVersion and the Java type returned by getColumnType.
     */
    public enum CellParameter implements ColumnDefinition {
        // CELL
        CI_POPULATED(3_000_000, Boolean.class),

        // CDMA
        CDMA_LAT(3_000_000, Integer.class),
        CDMA_LNG(3_000_000, Integer.class),
        CDMA_NET_ID(3_000_000, Integer.class),
        CDMA_SYS_ID(3_000_000, Integer.class),
        CDMA_BSID(3_000_000, Integer.class),

        // CDMA signal strength
        CS_CDMA_ASU(3_000_000, Integer.class),
        CS_CDMA_DBM(3_000_000, Integer.class),
        CS_CDMA_ECIO(3_000_000, Integer.class),
        CS_CDMA_LEVEL(3_000_000, Integer.class),
        CS_EVDO_DBM(3_000_000, Integer.class),
        CS_EVDO_ECIO(3_000_000, Integer.class),
        CS_EVDO_LEVEL(3_000_000, Integer.class),
        CS_EVDO_SNR(3_000_000, Integer.class),

        // GSM
        GSM_CID(3_000_000, Integer.class),
        GSM_LAC(3_000_000, Integer.class),
        GSM_MCC(3_000_000, Integer.class),
        GSM_MNC(3_000_000, Integer.class),

        GSM_ARFCN(3_016_000, Integer.class),
        GSM_BSIC(3_016_000, Integer.class),

        CS_GSM_ASU(3_000_000, Integer.class),
        CS_GSM_DBM(3_000_000, Integer.class),
        CS_GSM_LEVEL(3_000_000, Integer.class),

        // LTE
        LTE_CI(3_000_000, Integer.class),
        LTE_MCC(3_000_000, Integer.class),
        LTE_MNC(3_000_000, Integer.class),
        LTE_PCI(3_000_000, Integer.class),
        LTE_TAC(3_000_000, Integer.class),

        LTE_EARFCN(3_016_000, Integer.class),
        CS_LTE_ASU(3_000_000, Integer.class),
        CS_LTE_DBM(3_000_000, Integer.class),
        CS_LTE_LEVEL(3_000_000, Integer.class),
        CS_LTE_TIMING_ADVANCE(3_000_000, Integer.class),

        // WCDMA
        WCDMA_CID(3_000_000, Integer.class),
        WCDMA_LAC(3_000_000, Integer.class),
        WCDMA_MCC(3_000_000, Integer.class),
        WCDMA_MNC(3_000_000, Integer.class),
        WCDMA_PSC(3_000_000, Integer.class),

        WCDMA_UARFCN(3_016_000, Integer.class),
        CS_WCDMA_ASU(3_000_000, Integer.class),
        CS_WCDMA_DBM(3_000_000, Integer.class),
        CS_WCDMA_LEVEL(3_000_000, Integer.class),

        // OTHER
        NETWORK_TYPE_INT(3_000_000, Integer.class),
        NETWORK_TYPE(3_000_000, String.class),
        CALL_STATE(3_000_000, Integer.class),
        DATA_ENABLED(4038, Boolean.class),
        DATA_STATE(3_000_000, Integer.class),
        DATA_ACTIVITY(3_000_000, Integer.class),
        IS_NETWORK_ROAMING(3_000_000, Integer.class),
        NETWORK_ID(3_000_000, String.class),
        NETWORK_ID_SIM(3_000_000, String.class),
        NETWORK_NAME(3_000_000, String.class),
        NETWORK_NAME_SIM(3_000_000, String.class),
        PREFERRED_NETWORK_MODE(3_012_000, Integer.class),

        VOICE_NETWORK_TYPE_INT(3_014_000, Integer.class),
        ;

        final Class valueClass;
        final int minVersion;

        CellParameter(final int minVersion, final Class valueClass)
        {
            this.minVersion = minVersion;
            this.valueClass = valueClass;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueClass;
        }

        @Override
        public final int getVersion() {
            return minVersion;
        }
    }

    /**
     * Stays null when the feature gate denies cell location or getCellLocation throws
     * SecurityException; then neither location branch at the end of the constructor runs.
     */
    private CellLocation cellLocation = null;
    final FeatureGate mDataConfig;
    final TelephonyManager telephonyManager;

    private final int networkType;
    /**
     * Boxed so it can hold null, because invokeIntMethod returns null when the reflective call
     * fails; a missing READ_PHONE_STATE permission stores 0 instead.
     */
    private final Integer voiceNetworkType;
    private final int callState;
    private final boolean isNetworkRoaming;
    private final int dataState;
    private final int dataActivity;
    private final String networkOperator;
    private final String simOperator;
    private final String networkOperatorName;
    private final String simOperatorName;

    /**
     * Null when the setting is found neither in Secure settings nor, on SDK 17 and above, in
     * Global settings.
     */
    private Integer preferredNetworkMode;
    /**
     * Left null below SDK 21 because only that branch assigns it; otherwise true only when the
     * mobile_data global setting equals 1.
     */
    private Boolean dataEnabled;

    int cdmaBsid;
    int cdmaLat;
    int cdmaLng;
    int cdmaNetId;
    int cdmaSysId;

    int csCdmaAsu;
    int csCdmaDbm;
    int csCdmaEcio;
    int csCdmaLevel;
    int csEvdoDbm;
    int csEvdoEcio;
    int csEvdoLevel;
    int csEvdoSnr;
    int csGsmAsu;
    int csGsmDbm;
    int csGsmLevel;
    int csLteAsu;
    int csLteDbm;
    int csLteLevel;
    int csLteTimingAdvance;
    int csWcdmaAsu;
    int csWcdmaDbm;
    int csWcdmaLevel;

    /**
     * Nullable frequency and identity fields that getCellValue returns as they are, with no
     * radio-type flag check, so a null here becomes a null column.
     */
    Integer gsmArfcn;
    Integer gsmBsic;
    int gsmCid;
    int gsmLac;
    int gsmMcc;
    int gsmMnc;
    /**
     * Radio-type flags that gate the signal-strength and identity groups in getCellValue; when a
     * flag is false, every column in its group reads null whatever the int fields hold.
     */
    boolean isCdma;
    boolean isGsm;
    boolean isLte;
    Integer lteEarfcn;
    int lteTac;
    int lteMcc;
    int lteMnc;
    int lteCi;
    int ltePci;
    boolean isWcdma;
    boolean ciPopulated;
    /**
     * Set only by the constructor from the CellLocation subclass, so at most one of the two is
     * true; they gate the CDMA_* columns and GSM_CID/GSM_LAC.
     */
    private boolean isCdmaLocation;
    private boolean isGsmLocation;
    int wcdmaCid;
    int wcdmaMcc;
    int wcdmaMnc;
    int wcdmaPsc;
    Integer wcdmaUarfcn;
    int wcdmaLac;

    /**
     * Reads the values in this order: cell location (gated, SecurityException tolerated), network
     * and voice network type, call and data state, operator codes and names, preferred mode and
     * mobile data settings, and finally the location split by subclass.
     */
    public CellInfoMeasurement2(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
        mDataConfig = FeatureGate.getInstance();
        if (mDataConfig.isCellLocationAllowed()) {
            try {
                cellLocation = telephonyManager.getCellLocation();
            } catch (SecurityException ignored) {}
        }

        networkType = telephonyManager.getNetworkType();

        // getVoiceNetworkType is called by reflection only when READ_PHONE_STATE is held; without
        // it the column records 0 rather than null.
        if (mDataConfig.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            voiceNetworkType = invokeIntMethod(telephonyManager, "getVoiceNetworkType");
        } else {
            voiceNetworkType = 0;
        }

        callState = telephonyManager.getCallState();
        isNetworkRoaming = telephonyManager.isNetworkRoaming();
        dataState = telephonyManager.getDataState();
        dataActivity = telephonyManager.getDataActivity();
        networkOperator = telephonyManager.getNetworkOperator();
        simOperator = telephonyManager.getSimOperator();
        networkOperatorName = telephonyManager.getNetworkOperatorName();
        simOperatorName = telephonyManager.getSimOperatorName();

        // Secure settings are tried first; a missing key throws and leaves the mode null so the
        // Global lookup below can run.
        try {
            preferredNetworkMode = Settings.Secure.getInt(DataCollectionApp.context.getContentResolver(), "preferred_network_mode");
        } catch (Settings.SettingNotFoundException ignored) {
            preferredNetworkMode = null;
        }

        // Global is consulted only when Secure produced nothing and SDK is 17 or higher; for
        // example, on SDK 16 with no Secure entry the mode stays null.
        if (preferredNetworkMode == null && Build.VERSION.SDK_INT >= 17) {
            try {
                preferredNetworkMode = Settings.Global.getInt(DataCollectionApp.context.getContentResolver(), "preferred_network_mode");
            } catch (Settings.SettingNotFoundException ignored) {
                preferredNetworkMode = null;
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // getInt with a default of 0 does not throw for a missing key, so an absent setting
            // reads as false rather than null.
            dataEnabled = Settings.Global.getInt(DataCollectionApp.context.getContentResolver(), "mobile_data", 0) == 1;
        }

        // Only these two subclasses are handled; a null location or any other subclass leaves both
        // location flags false and their columns null.
        if (cellLocation instanceof CdmaCellLocation) {
            isCdmaLocation = true;
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            cdmaBsid = cdmaCellLocation.getBaseStationId();
            cdmaLat = cdmaCellLocation.getBaseStationLatitude();
            cdmaLng = cdmaCellLocation.getBaseStationLongitude();
            cdmaNetId = cdmaCellLocation.getNetworkId();
            cdmaSysId = cdmaCellLocation.getSystemId();
        } else if (cellLocation instanceof GsmCellLocation) {
            isGsmLocation = true;
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            gsmCid = gsmCellLocation.getCid();
            gsmLac = gsmCellLocation.getLac();
        }
    }

    /**
     * Returns true when both cid and lac are known (not -1) and the
     * combination differs from the previous one.
     **/
    static boolean isCellChanged(final int cid, final int lac, final int cid_before, final int lac_before) {
        // For example, cid 12, lac 7 against 12, 7 gives false; cid 13, lac 7 against 12, 7 gives
        // true; cid -1 gives false whatever the previous values are.
        return cid != -1 && lac != -1 && (cid != cid_before || lac != lac_before);
    }

    @Override
    public final ContentValues toContentValues(ContentValues measurementValues) {
        for (ColumnDefinition parameter : CellParameter.values()) {
            DatabaseUtil.putValue(measurementValues, parameter.getColumnName(), getCellValue(parameter));
        }
        return measurementValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues measurementValues, MeasurementLauncher.TestMarker testMarker) {
        for (ColumnDefinition parameter : CellParameter.values()) {
            DatabaseUtil.putValue(measurementValues, parameter.getColumnName()+testMarker.marker, getCellValue(parameter));
        }
        return measurementValues;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        // Answers with RoutineEvent.EMPTY whatever state was captured.
        return EventScheduler.RoutineEvent.EMPTY;
    }

    public static List<String> getCellValues(final int startOffset, final int endOffset,
                                             final String link, final DatabaseUtil.DatabaseConfig dataOutputConfiguration) {
        // Passes the full CellParameter array, so a constant added to the enum automatically
        // appears in the statement list that buildAlterStatements produces for the given offset
        // range.
        return DatabaseUtil.buildAlterStatements(startOffset, endOffset, link, CellParameter.values(), dataOutputConfiguration);
    }

    public static String getCellValueName(final DatabaseUtil.DatabaseConfig dataOutputConfiguration) {
        // Uses the same full enum array as getCellValues, so both schema helpers cover the same
        // set of columns.
        return DatabaseUtil.buildColumnDefinitions(CellParameter.values(), dataOutputConfiguration);
    }

    /**
     * Casts to CellParameter, so any other ColumnDefinition implementation throws
     * ClassCastException, and a null argument fails at the switch. Each ternary boxes its
     * primitive field, giving an Integer or null for each column.
     */
    public final Object getCellValue(ColumnDefinition parameter) {
        Object value = null;
        switch ((CellParameter) parameter) {
            case CDMA_BSID:
                value = isCdmaLocation ? cdmaBsid : null;
                break;
            case CDMA_LAT:
                value = isCdmaLocation ? cdmaLat : null;
                break;
            case CDMA_LNG:
                value = isCdmaLocation ? cdmaLng : null;
                break;
            case CDMA_NET_ID:
                value = isCdmaLocation ? cdmaNetId : null;
                break;
            case CDMA_SYS_ID:
                value = isCdmaLocation ? cdmaSysId : null;
                break;
            // Read with no flag check, so this column is always a Boolean and never null.
            case CI_POPULATED:
                value = ciPopulated;
                break;
            case CS_CDMA_ASU:
                value = isCdma ? csCdmaAsu : null;
                break;
            case CS_CDMA_DBM:
                value = isCdma ? csCdmaDbm : null;
                break;
            case CS_CDMA_ECIO:
                value = isCdma ? csCdmaEcio : null;
                break;
            case CS_CDMA_LEVEL:
                value = isCdma ? csCdmaLevel : null;
                break;
            case CS_EVDO_DBM:
                value = isCdma ? csEvdoDbm : null;
                break;
            case CS_EVDO_ECIO:
                value = isCdma ? csEvdoEcio : null;
                break;
            case CS_EVDO_LEVEL:
                value = isCdma ? csEvdoLevel : null;
                break;
            case CS_EVDO_SNR:
                value = isCdma ? csEvdoSnr : null;
                break;
            case CS_GSM_ASU:
                value = isGsm ? csGsmAsu : null;
                break;
            case CS_GSM_DBM:
                value = isGsm ? csGsmDbm : null;
                break;
            case CS_GSM_LEVEL:
                value = isGsm ? csGsmLevel : null;
                break;
            case CS_LTE_ASU:
                value = isLte ? csLteAsu : null;
                break;
            case CS_LTE_DBM:
                value = isLte ? csLteDbm : null;
                break;
            case CS_LTE_LEVEL:
                value = isLte ? csLteLevel : null;
                break;
            case CS_LTE_TIMING_ADVANCE:
                value = isLte ? csLteTimingAdvance : null;
                break;
            case CS_WCDMA_ASU:
                value = isWcdma ? csWcdmaAsu : null;
                break;
            case CS_WCDMA_DBM:
                value = isWcdma ? csWcdmaDbm : null;
                break;
            case CS_WCDMA_LEVEL:
                value = isWcdma ? csWcdmaLevel : null;
                break;
            case GSM_ARFCN:
                value = gsmArfcn;
                break;
            case GSM_BSIC:
                value = gsmBsic;
                break;
            // The GSM cell id and area code follow the CellLocation flag, while GSM_MCC and
            // GSM_MNC below follow isGsm, so the two pairs can be present independently.
            case GSM_CID:
                value = isGsmLocation ? gsmCid : null;
                break;
            case GSM_LAC:
                value = isGsmLocation ? gsmLac : null;
                break;
            case GSM_MCC:
                value = isGsm ? gsmMcc : null;
                break;
            case GSM_MNC:
                value = isGsm ? gsmMnc : null;
                break;
            case LTE_CI:
                value = isLte ? lteCi : null;
                break;
            case LTE_PCI:
                value = isLte ? ltePci : null;
                break;
            case LTE_EARFCN:
                value = lteEarfcn;
                break;
            case LTE_MCC:
                value = isLte ? lteMcc : null;
                break;
            case LTE_MNC:
                value = isLte ? lteMnc : null;
                break;
            case LTE_TAC:
                value = isLte ? lteTac : null;
                break;
            case WCDMA_CID:
                value = isWcdma ? wcdmaCid : null;
                break;
            case WCDMA_LAC:
                value = isWcdma ? wcdmaLac : null;
                break;
            case WCDMA_MCC:
                value = isWcdma ? wcdmaMcc : null;
                break;
            case WCDMA_MNC:
                value = isWcdma ? wcdmaMnc : null;
                break;
            case WCDMA_PSC:
                value = isWcdma ? wcdmaPsc : null;
                break;
            case WCDMA_UARFCN:
                value = wcdmaUarfcn;
                break;
            // The network-level values from here on are captured for every radio type and are not
            // gated by any flag.
            case NETWORK_TYPE_INT:
                value = networkType;
                break;
            case NETWORK_TYPE:
                // Stores the name that NetworkTypes gives the numeric type, alongside the raw int
                // in NETWORK_TYPE_INT.
                value = NetworkTypes.getNetworkTypeName(networkType);
                break;
            case CALL_STATE:
                value = callState;
                break;
            case DATA_ENABLED:
                value = dataEnabled;
                break;
            case DATA_STATE:
                value = dataState;
                break;
            case DATA_ACTIVITY:
                value = dataActivity;
                break;
            case IS_NETWORK_ROAMING:
                value = isNetworkRoaming;
                break;
            case NETWORK_ID:
                value = networkOperator;
                break;
            case NETWORK_ID_SIM:
                value = simOperator;
                break;
            case NETWORK_NAME:
                value = networkOperatorName;
                break;
            case NETWORK_NAME_SIM:
                value = simOperatorName;
                break;
            case PREFERRED_NETWORK_MODE:
                value = preferredNetworkMode;
                break;
            case VOICE_NETWORK_TYPE_INT:
                value = voiceNetworkType;
                break;
        }
        return value;
    }

    /**
     * Looks up a public no-argument TelephonyManager method by name and unboxes its result. Every
     * failure is swallowed and yields null: a missing method, an access or invocation error, a
     * non-Integer result (ClassCastException) or a null result (NullPointerException on intValue).
     */
    private static Integer invokeIntMethod(TelephonyManager telephonyManager, String methodName) {
        Integer value = null;
        try {
            Method method = TelephonyManager.class.getMethod(methodName);
            Object obj = method.invoke(telephonyManager);
            //noinspection UnnecessaryUnboxing
            value = ((Integer) obj).intValue();
        } catch (Exception ignored) {}
        return value;
    }
}
