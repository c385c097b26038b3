/*
 * Reads the registered serving cells from getAllCellInfo into a CellInfoMeasurement2, filling
 * identity and signal strength separately for LTE, CDMA, GSM and WCDMA. start fills one reading
 * for the default TelephonyManager. setTelephonyManagers fills one reading per given manager into
 * a static map that all instances share. Reading happens only above API 16 and only when
 * FeatureGate allows measurement. From API 24 the serving subscription's MCC and MNC are passed to
 * isCellChanged, and each later matching registered cell of a type overwrites the earlier one.
 * Below API 24 the first registered cell of each type is kept.
 */
package com.raltatia.datacollection.measurements.cell;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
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
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;
import com.raltatia.datacollection.storage.SubscriptionResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellLocationMeasurement extends ListenerSupport implements TelephonyTracker, Measurer {

    private CellInfoMeasurement2 cellLocation;
    /**
     * Static, so every instance shares one cached manager once it has been looked up.
     */
    private static TelephonyManager telephonyManager;

    @Override
    public void start(final MeasurementTask instruction) {
        // getTelephonyManager assigns the static field here, which is why readCellInfo can use the
        // field directly on the next lines.
        cellLocation = new CellInfoMeasurement2(getTelephonyManager());

        // getAllCellInfo and the CellInfo classes need API 17, which is the same as SDK above 16.
        if (Build.VERSION.SDK_INT > 16){
            readCellInfo(telephonyManager, cellLocation);
        }
    }

    @TargetApi(17)
    @SuppressLint("MissingPermission")
    private static boolean readCellInfo(TelephonyManager telephonyManager, CellInfoMeasurement2 cellLocation) {
        // When the gate refuses, cellLocation keeps the values its constructor gave it and
        // ciPopulated is not set.
        if(!FeatureGate.getInstance().isMeasurementAllowed()){
            return false;
        }
        List<CellInfo> cellInfo = null;
        // A SecurityException leaves cellInfo null, so hasCellInfo is false and nothing is filled.
        try {
            cellInfo = telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            // Do nothing
        }
        boolean hasCellInfo = cellInfo != null && cellInfo.size() > 0;
        if(hasCellInfo){
            // These stay -1 below API 24 or when no serving subscription is found, and
            // isCellChanged receives them as the current operator.
            int currentMcc = -1;
            int currentMnc = -1;
            if(Build.VERSION.SDK_INT >= 24) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // The subscription is resolved for the manager stored inside cellLocation, using
                // that measurement's own data config.
                SubscriptionInfo servingSubscription = new SubscriptionResolver(cellLocation.mDataConfig, subscriptionManager).findSubscriptionInfo(cellLocation.telephonyManager);
                if (servingSubscription != null) {
                    currentMcc = servingSubscription.getMcc();
                    currentMnc = servingSubscription.getMnc();
                }
            }
            // Below API 24 only the first registered cell of each type is read
            for (CellInfo c : cellInfo){
                                            // Set for every entry of a non-empty list, even when
                                            // no entry is registered or passes the filters below.
                                            cellLocation.ciPopulated = true;
                if(c instanceof CellInfoLte && c.isRegistered()){
                    CellIdentityLte cellIdentity = ((CellInfoLte)c).getCellIdentity();

                    // A cell is copied only when isCellChanged rejects the operator change and
                    // either no LTE cell has been copied yet or the API is 24 or above. For
                    // example, on API 23 with two registered LTE cells, isLte is true after the
                    // first one, so the second is skipped.
                    if(!CellInfoMeasurement2.isCellChanged(currentMcc, currentMnc, cellIdentity.getMcc(),cellIdentity.getMnc())
                            && (!cellLocation.isLte || Build.VERSION.SDK_INT >= 24)) {
                        cellLocation.isLte = true;

                        //populate cellIdentityLte
                        cellLocation.lteCi = cellIdentity.getCi();
                        cellLocation.ltePci = cellIdentity.getPci();
                        cellLocation.lteTac = cellIdentity.getTac();
                        cellLocation.lteMnc = cellIdentity.getMnc();
                        cellLocation.lteMcc = cellIdentity.getMcc();
                        // getEarfcn needs API 24, so below that lteEarfcn keeps its previous
                        // value.
                        if (Build.VERSION.SDK_INT >= 24) cellLocation.lteEarfcn = cellIdentity.getEarfcn();

                        //populate cellSignalStrengthLte
                        CellSignalStrengthLte css = ((CellInfoLte) c).getCellSignalStrength();
                        cellLocation.csLteAsu = css.getAsuLevel();
                        cellLocation.csLteDbm = css.getDbm();
                        cellLocation.csLteLevel = css.getLevel();
                        cellLocation.csLteTimingAdvance = css.getTimingAdvance();
                    }
                } else if(c instanceof CellInfoCdma && c.isRegistered()){
                    // CDMA cells carry no MCC or MNC, so only the first-cell rule applies and
                    // there is no operator check.
                    if(!cellLocation.isCdma || Build.VERSION.SDK_INT >= 24){
                        cellLocation.isCdma = true;
                        CellIdentityCdma cellIdentity = ((CellInfoCdma) c).getCellIdentity();
                        //populate cellIdentityCdma
                        cellLocation.cdmaBsid = cellIdentity.getBasestationId();
                        cellLocation.cdmaSysId = cellIdentity.getSystemId();
                        cellLocation.cdmaNetId = cellIdentity.getNetworkId();
                        cellLocation.cdmaLat = cellIdentity.getLatitude();
                        cellLocation.cdmaLng = cellIdentity.getLongitude();

                        //populate cellSignalStrengthCdma
                        CellSignalStrengthCdma cssc = ((CellInfoCdma) c).getCellSignalStrength();
                        cellLocation.csCdmaAsu = cssc.getAsuLevel();
                        // CDMA and EVDO readings are stored in separate fields because the signal
                        // strength object reports both.
                        cellLocation.csCdmaDbm = cssc.getCdmaDbm();
                        cellLocation.csCdmaEcio = cssc.getCdmaEcio();
                        cellLocation.csCdmaLevel = cssc.getCdmaLevel();
                        cellLocation.csEvdoDbm = cssc.getEvdoDbm();
                        cellLocation.csEvdoEcio = cssc.getEvdoEcio();
                        cellLocation.csEvdoLevel = cssc.getEvdoLevel();
                        cellLocation.csEvdoSnr = cssc.getEvdoSnr();
                    }
                } else if(c instanceof CellInfoGsm && c.isRegistered()){
                    CellIdentityGsm cellIdentity = ((CellInfoGsm) c).getCellIdentity();

                    if(!CellInfoMeasurement2.isCellChanged(currentMcc, currentMnc, cellIdentity.getMcc(), cellIdentity.getMnc())
                            && (!cellLocation.isGsm || Build.VERSION.SDK_INT >= 24)) {
                        cellLocation.isGsm = true;

                        //populate cellIdentityGsm
                        cellLocation.gsmCid = cellIdentity.getCid();
                        cellLocation.gsmLac = cellIdentity.getLac();
                        cellLocation.gsmMcc = cellIdentity.getMcc();
                        cellLocation.gsmMnc = cellIdentity.getMnc();
                        // ARFCN and BSIC are read only from API 24, where their getters are
                        // available.
                        if (Build.VERSION.SDK_INT >= 24) {
                            cellLocation.gsmArfcn = cellIdentity.getArfcn();
                            cellLocation.gsmBsic = cellIdentity.getBsic();
                        }

                        //populate cellSignalStrengthGsm
                        CellSignalStrengthGsm cssg = ((CellInfoGsm) c).getCellSignalStrength();
                        cellLocation.csGsmAsu = cssg.getAsuLevel();
                        cellLocation.csGsmDbm = cssg.getDbm();
                        cellLocation.csGsmLevel = cssg.getLevel();
                    }
                } else if(Build.VERSION.SDK_INT > 17 && c instanceof CellInfoWcdma && c.isRegistered()){
                    CellInfoWcdma wc = (CellInfoWcdma)c;
                    CellIdentityWcdma cellIdentity = wc.getCellIdentity();

                    if(!CellInfoMeasurement2.isCellChanged(currentMcc, currentMnc, cellIdentity.getMcc(), cellIdentity.getMnc())
                            && (!cellLocation.isWcdma || Build.VERSION.SDK_INT >= 24)) {
                        cellLocation.isWcdma = true;

                        //populate cellIdentityWcdma
                        cellLocation.wcdmaCid = cellIdentity.getCid();
                        cellLocation.wcdmaLac = cellIdentity.getLac();
                        cellLocation.wcdmaMcc = cellIdentity.getMcc();
                        cellLocation.wcdmaMnc = cellIdentity.getMnc();
                        cellLocation.wcdmaPsc = cellIdentity.getPsc();
                        if (Build.VERSION.SDK_INT >= 24) cellLocation.wcdmaUarfcn = cellIdentity.getUarfcn();

                        //populate cellSignalStrengthWcdma
                        CellSignalStrengthWcdma cssw = wc.getCellSignalStrength();
                        cellLocation.csWcdmaAsu = cssw.getAsuLevel();
                        cellLocation.csWcdmaDbm = cssw.getDbm();
                        cellLocation.csWcdmaLevel = cssw.getLevel();
                    }
                }
            }
        }
        return hasCellInfo;
    }

    /**
     * Static lazy lookup; a null result is not cached and is retried on the next call.
     */
    private static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Static, so a setTelephonyManagers call on any instance replaces the readings every instance
     * sees.
     */
    private final static Map<TelephonyManager, Measurement> readingsByManager = new HashMap<>();

    @Override
    public final Measurement getResult() {
        // This fallback applies only before start has run, and it uses the entry for the default
        // manager if the map has one.
        if (cellLocation == null && readingsByManager != null && !readingsByManager.isEmpty()) {
            cellLocation = (CellInfoMeasurement2)readingsByManager.get(getTelephonyManager());
        }
        notifyListeners();

        return cellLocation;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final void setTelephonyManagers(MeasurementTask instruction, List<TelephonyManager> managers) {
        readingsByManager.clear();
        // Each manager gets its own fresh measurement, filled before it goes into the map, so
        // readings from different subscriptions stay separate.
        for (TelephonyManager manager : managers) {
            CellInfoMeasurement2 cl = new CellInfoMeasurement2(manager);

            if (Build.VERSION.SDK_INT > 16){
                readCellInfo(manager, cl);
            }

            readingsByManager.put(manager, cl);
        }
    }

    @Override
    public final Map<TelephonyManager, Measurement> getReadingsByManager() {
        // Listeners are notified even when the caller only reads the map.
        notifyListeners();
        return readingsByManager;
    }
}
