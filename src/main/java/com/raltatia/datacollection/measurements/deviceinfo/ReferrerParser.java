/*
 * Gathers device and install-referrer details: operator names, the default data SIM's MCC/MNC,
 * roaming state, last location and permission values. It also turns the install referrer's
 * query-style string into stored preferences. The nested enum lists the columns these values fill,
 * each with a version number and a value type. Location and permission lookups start a measurement
 * and then read a static accessor on its result class. SIM codes and the location sampler are
 * cached in fields, so later calls skip the lookup.
 */
package com.raltatia.datacollection.measurements.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement2;
import com.raltatia.datacollection.measurements.cell.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationSampler;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.PermissionMeasurement;
import com.raltatia.datacollection.measurements.cell.ValueCollector;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ReferrerParser {

    /**
     * Must stay above utmParams, because field initializers run in source order and utmParams
     * reads this array.
     */
    private final ReferrerKey[] utmKeys = new ReferrerKey[]{
            ReferrerKey.UTM_SOURCE, ReferrerKey.UTM_MEDIUM, ReferrerKey.UTM_TERM,
            ReferrerKey.UTM_CONTENT, ReferrerKey.UTM_CAMPAIGN};
    /**
     * A mutable list built from the five UTM keys, so callers can change it without touching
     * utmKeys.
     */
    public final ArrayList<ReferrerKey> utmParams = new ArrayList<>(
            Arrays.asList(utmKeys));

    private ValueCollector valueCollector;
    public String networkName = null;
    private String simMccMnc = null;
    public String simOperatorName;
    private LocationSampler plmnTask;

    public ReferrerParser() {}

    /**
     * Reads both names from the system TelephonyManager on each call and overwrites the public
     * fields.
     */
    public final void updateOperatorNames() {
        TelephonyManager systemService = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        networkName = systemService.getNetworkOperatorName();
        simOperatorName = systemService.getSimOperatorName();
        new StringBuilder("mNetworkName ").append(networkName);
    }

    @SuppressLint("NewApi")
    public final String getSimMccMnc() {
        // getDefaultDataSubscriptionId is only available on API 24+
        if (simMccMnc == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (FeatureGate.getInstance().hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                try {
                    SubscriptionManager systemService = (SubscriptionManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (systemService != null) {
                        SubscriptionInfo subscriptionInfo = systemService.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                        if (subscriptionInfo != null) {
                            // Joins MCC and MNC with no separator, so MCC "310" and MNC "260" give
                            // "310260"; Q and later use the string getters.
                            String simMccMnc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? subscriptionInfo.getMccString() + "" + subscriptionInfo.getMncString()
                                    : subscriptionInfo.getMcc() + "" + subscriptionInfo.getMnc();
                            this.simMccMnc = simMccMnc;
                            // A null getter result turns into the text "null" when joined:
                            // "null260" contains "null", so the cache is cleared and null is
                            // returned.
                            if (simMccMnc.contains("null")) {
                                this.simMccMnc = null;
                            }
                        }
                    }
                } catch (NoClassDefFoundError ignored) {
                }
            }
        }
        // Returns the field, not the local from the inner block, so a cached value from an earlier
        // call comes back unchanged.
        return simMccMnc;
    }

    /**
     * Column definitions whose names are the constant names; the UTM constants' names are also the
     * preference keys written by parseReferrer.
     */
    public enum ReferrerKey implements ColumnDefinition {
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),
        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),
        IS_NETWORK_ROAMING(3028000, Boolean.class),
        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),
        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class);

        private final int minVersion;
        private final Class valueType;

        ReferrerKey(int minVersion, Class valueType) {
            this.minVersion = minVersion;
            this.valueType = valueType;
        }

        @Override
        public final int getVersion() {
            return minVersion;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

    }

    /**
     * Starts a LocationMeasurement only on the first call, then reuses the cached result for later
     * calls.
     */
    public final LocationSampler getPlmnTask() {
        if (plmnTask == null) {
            LocationMeasurement plmnTask = new LocationMeasurement();
            plmnTask.start(null);
            this.plmnTask = (LocationSampler) plmnTask.getResult();
        }
        return plmnTask;
    }

    public final boolean hasPermission(String permission) {
        return FeatureGate.getInstance().hasPermission(permission);
    }

    /**
     * Takes a location reading and returns the last known fix, or null.
     */
    public final Location getLastLocation() {
        // Called for its side effect of starting the sampler once before the static last-location
        // read.
        getPlmnTask();
        return LocationSampler.getLastLocation();
    }

    @SuppressWarnings("ConstantConditions")
    public final Object getCachedValue(String name) {
        PermissionMeasurement permissionMeasurement = new PermissionMeasurement();
        permissionMeasurement.start(null);
        valueCollector = (ValueCollector) permissionMeasurement.getResult();
        return ValueCollector.getValue(name);
    }

    private static class UtmParser {

        /**
         * Parses "key=value" pairs split on "&"; for example, "utm_source=google&foo=bar" stores
         * "google" under UTM_SOURCE, and "foo" is skipped.
         */
        static void parseReferrer(String referrer) {
            if (referrer == null) {
                return;
            }

            String[] keys = referrer.split("&");
            for (String key : keys) {
                try {
                    // The key is upper-cased with Locale.US before the enum lookup. An unknown
                    // name makes valueOf throw, and a pair with no "=" makes substring(0, -1)
                    // throw. Either way only that pair is skipped. Any ReferrerKey name matches
                    // here, not just the five UTM keys.
                    ReferrerKey valueOf = ReferrerKey.valueOf(key.substring(0, key.indexOf("=")).toUpperCase(Locale.US));
                    // Everything after the first "=" becomes the value, so "utm_term=a=b" stores
                    // "a=b", and the value is not URL-decoded.
                    String name = key.substring(key.indexOf("=") + 1);
                    String key2 = valueOf.name();
                    SettingsStore.getPreferences().edit().putString(key2, name).apply();
                } catch (IndexOutOfBoundsException ignored2) {
                } catch (NullPointerException ignored3) {
                } catch (Exception ignored4) {
                }
            }
        }

    }

    /**
     * Stores full install referrer string in preferences
     * and extracts UTM params (referrer tracking info).
     *
     * @param referrer Full install referrer string
     */
    public static void storeInstallReferrer(String referrer) {
        if (referrer != null) {
                // commit writes the full string synchronously before parsing; the per-key writes
                // in parseReferrer use apply, which writes in the background.
                SettingsStore.getPreferences().edit().putString("install_referrer_full", referrer)
                        .commit();

            UtmParser.parseReferrer(referrer);
        }
    }

    /**
     * Returns null, not false, if the result is missing or is not a Boolean.
     */
    public static Boolean isNetworkRoaming() {
        CellLocationMeasurement cellLocationMeasurement = new CellLocationMeasurement();
        cellLocationMeasurement.start(null);
        CellInfoMeasurement2 cellInfo = (CellInfoMeasurement2) cellLocationMeasurement.getResult();
        try {
            return (Boolean) cellInfo.getCellValue(CellInfoMeasurement2.CellParameter.IS_NETWORK_ROAMING);
        } catch (ClassCastException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Maps true to 1 and false to 0, and keeps null as null.
     */
    public static Integer toInteger(Boolean bool) {
        if (bool == null) {
            return null;
        }
        return bool ? 1 : 0;
    }
}
