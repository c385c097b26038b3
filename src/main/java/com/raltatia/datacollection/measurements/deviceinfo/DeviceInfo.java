/*
 * Collects device, telephony, app and configuration values for storage columns, and decides
 * whether this app should be the one on the device that collects data. Values are cached in static
 * fields; some are read from the Android TelephonyManager or Build fields, and some are kept in
 * the SettingsStore preferences so they survive restarts. getProperty is the single entry point
 * and dispatches on a DeviceProperty constant, and each constant also serves as a ColumnDefinition
 * giving its column name, type and version. isCollectionAllowed compares this package with other
 * installed collectors, using a fixed priority order and then alphabetical order.
 */
package com.raltatia.datacollection.measurements.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.NetworkTypes;
import com.raltatia.datacollection.storage.HexUtils;
import com.raltatia.datacollection.storage.SettingsStore;
import com.raltatia.datacollection.storage.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.List;
import java.util.Random;

public class DeviceInfo {

    /**
     * Shared generator used only by randomString; it is not seeded explicitly.
     */
    private static final Random random = new Random();

    /**
     * Lazily filled caches: each stays null until first requested, and a null result from the
     * source leaves it null so the next call tries again.
     */
    private static String hashedDeviceId;
    private static String deviceId;
    private static String deviceIdTime;
    private static String typeAllocationCode;
    private static String phoneType;
    private static String networkOperator;
    private static String simOperator;
    private static String clientCode = null;
    /**
     * -1 means the speed has not been read from preferences yet.
     */
    private static int runSpeed = -1;
    private static String fcmId;

    /**
     * Builds 8 characters, each picked uniformly from a 62-character alphanumeric alphabet, for
     * the suffix of the device ID-time.
     */
    private static String randomString() {
        StringBuilder stringBuilder = new StringBuilder(8);
        String SAMPLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 8; i++)
            stringBuilder.append(SAMPLE.charAt(random.nextInt(SAMPLE.length())));
        return stringBuilder.toString();
    }

    /**
     * Resolution order is the memory cache, then the preference key, then a newly generated value,
     * so the same ID-time is returned for the life of the installation once written.
     */
    private static String getDeviceIdTime() {
        if (deviceIdTime != null) {
            return deviceIdTime;
        } else {
            // Reading the stored value before generating keeps an ID created in an earlier process
            // instead of replacing it.
            deviceIdTime = SettingsStore.getPreferences().getString("DEVICE_ID_TIME", null);

            if (deviceIdTime == null) {
                // Generate a new device ID-time because one is not stored in the shared preferences yet..
                deviceIdTime = System.currentTimeMillis() + "_" + randomString();
                // Persisting here is what makes later processes find the value above; apply writes
                // asynchronously.
                SettingsStore.getPreferences().edit()
                        .putString("DEVICE_ID_TIME", deviceIdTime)
                        .apply();
            }
            return deviceIdTime;
        }
    }

    /**
     * Get the timestamp portion of the device ID-time.
     * The device ID-time string is composed of: [TIMESTAMP]_[RANDOM STRING]
     * - TIMESTAMP is in milliseconds, so it has 13 digits.
     * - RANDOM_STRING is 8 characters long.
     *
     * @return The timestamp representing when the deviceIdTime was created.
     * 0 if the deviceIdTime does not have the expected format.
     */
    public static long getDeviceIdTimestamp() {
        long timeStamp = 0;
        String deviceIdTime = getDeviceIdTime();
        // For a value such as "1234567890123_abcdefgh" the first 13 characters parse to
        // 1234567890123; a shorter string skips parsing and yields 0.
        if (deviceIdTime.length() >= 13) {
            try {
                timeStamp = Long.parseLong(deviceIdTime.substring(0, 13));
            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                // There was an exception parsing the timestamp from the deviceIdTime.
                // Just return 0.
            }
        }
        return timeStamp;
    }

    /**
     * Fills both operator fields from one TelephonyManager lookup; it requires
     * DataCollectionApp.context to be set.
     */
    private static void loadOperators() {
        Context context = DataCollectionApp.context;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = telephonyManager.getNetworkOperator();
        simOperator = telephonyManager.getSimOperator();
    }

    /**
     * Returns every property as a String, converting numeric values with String.valueOf, so
     * callers must parse according to the constant's column type.
     */
    public static String getProperty(DeviceProperty property) {
        switch (property) {
            case PACKAGE_NAME:
                return (DataCollectionApp.context == null) ? null : DataCollectionApp.context.getPackageName();
            case SERIAL:
                return Build.SERIAL;

            case TOS_APP_VERSION_CODE:
                return "67.13";

            case TOS_NETWORK_ID:
                if (networkOperator == null)
                    loadOperators();
                return networkOperator;
            // Loading is triggered by networkOperator being null, and loadOperators sets both
            // fields together.
            case TOS_NETWORK_ID_SIM:
                if (networkOperator == null)
                    loadOperators();
                return simOperator;

            case MANUFACTURER:
                return Build.MANUFACTURER;

            case MODEL:
                return Build.MODEL;

            case DEVICE_ID:
                // The raw device ID is read only when none is cached and READ_PHONE_STATE is
                // granted; otherwise the earlier value, possibly null, is hashed below.
                if ((deviceId == null || deviceId.isEmpty()) && FeatureGate.getInstance().hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                    Context context = DataCollectionApp.context;

                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A missing TelephonyManager is treated as PHONE_TYPE_NONE, so the read below
                    // is skipped.
                    int phoneType = telephonyManager != null ? telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
                    // Phone types other than CDMA and GSM leave deviceId unchanged.
                    boolean isGsmOrCdma = phoneType == TelephonyManager.PHONE_TYPE_CDMA ||
                            phoneType == TelephonyManager.PHONE_TYPE_GSM;

                    // The device ID is only read when the phone type is GSM or CDMA.
                    if (isGsmOrCdma && FeatureGate.getInstance().hasPermission(android.Manifest.permission.READ_PHONE_STATE))
                        deviceId = telephonyManager.getDeviceId();
                }
                // Only the hashed form is returned; if deviceId is still null, hashDeviceId
                // returns null, the cache stays empty and the next call repeats the work.
                if (hashedDeviceId == null || hashedDeviceId.isEmpty())
                    hashedDeviceId = hashDeviceId(deviceId);
                return hashedDeviceId;

            case DEVICE_ID_TIME:
                return getDeviceIdTime();

            case PHONE_TYPE:
                // The numeric phone type is mapped to a name through NetworkTypes and cached after
                // the first call.
                if (phoneType == null) {
                    Context context = DataCollectionApp.context;
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    phoneType = NetworkTypes.getPhoneTypeName(telephonyManager.getPhoneType());
                }
                return phoneType;

            case COLLECTION_SPEED:
                return String.valueOf(getRunSpeed());

            // Not cached: each call returns the current time in milliseconds as a decimal string.
            case TOS_TIME:
                return System.currentTimeMillis() + "";

            case CLIENT_CODE:
                if (clientCode == null) {
                    clientCode = "WM";
                }
                return clientCode;

            case TYPE_ALLOCATION_CODE:
                // Unlike DEVICE_ID, this reads the device ID directly each time the cache is empty
                // and keeps its first 8 characters unhashed.
                if (typeAllocationCode == null && FeatureGate.getInstance().hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager telephonyManager = (TelephonyManager) DataCollectionApp.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;

                    // An ID of 15 characters gives its first 8; a shorter ID is kept whole and a
                    // null ID leaves the cache null.
                    if (deviceId != null && deviceId.length() >= 8)
                        typeAllocationCode = deviceId.substring(0, 8);
                    else typeAllocationCode = deviceId;
                }
                return typeAllocationCode;
            case FCM_ID:
                // A missing preference yields an empty string, which is cached, so the preference
                // is not read again during this process even if it is set later.
                if (fcmId == null) {
                    fcmId = SettingsStore.getPreferences().getString("fcmId", "");
                }
                return fcmId;
            case ANDROID_TARGET_SDK:
                return String.valueOf(AppUtils.getTargetSdkVersion(DataCollectionApp.context));
            // These three cases read the current configuration on every call and are never cached.
            case COHORT_ID:
                return ConfigHolder.getInstance().config.getCohortId();
            case CONFIG_REVISION:
                return String.valueOf(ConfigHolder.getInstance().config.getConfigRevision());
            case CONFIG_ID:
                return String.valueOf(ConfigHolder.getInstance().config.getConfigId());
            // Each current constant has its own case, so this branch is reached only by a constant
            // added without one.
            default:
                return "";
        }
    }

    /**
     * Updates the memory value and the stored value together so getRunSpeed stays consistent after
     * a restart.
     */
    public static void setRunSpeed(int speed) {
        runSpeed = speed;
        SettingsStore.getPreferences().edit().putInt("runSpeed", speed).apply();
    }

    public static int getRunSpeed() {
        // On first use the stored speed is loaded, defaulting to 2 when none was saved.
        if (runSpeed == -1) {
            runSpeed = SettingsStore.getPreferences().getInt("runSpeed", 2);
        }

        return runSpeed;
    }

    /**
     * Tries MD5, MD2, SHA-512 and SHA-256 in that order and uses the first one the platform
     * provides.
     */
    private static String hashDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }

        byte[] deviceIdBytes = deviceId.getBytes();
        MessageDigest md;
        try {
            if (isDigestAvailable("MD5")) {
                md = MessageDigest.getInstance("MD5");
            } else if (isDigestAvailable("MD2")) {
                md = MessageDigest.getInstance("MD2");
            } else if (isDigestAvailable("SHA-512")) {
                md = MessageDigest.getInstance("SHA-512");
            } else if (isDigestAvailable("SHA-256")) {
                md = MessageDigest.getInstance("SHA-256");
            } else {
                // Throwing here sends control to the catch below, so with no digest available the
                // result is the plain hex of the ID bytes.
                throw new NoSuchAlgorithmException();
            }
            assert md != null;
            md.update(deviceIdBytes);
            byte[] hash = md.digest();
            StringBuilder hashStringBuilder = new StringBuilder();
            // Each byte is written with Integer.toHexString of its unsigned value and no padding,
            // so 0x0A gives "a" and 0xFF gives "ff", and output length varies.
            for (byte b : hash) {
                hashStringBuilder.append(Integer.toHexString(b & 0xFF));
            }
            return hashStringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            return HexUtils.toHex(deviceIdBytes, "");
        }
    }

    /**
     * Probes availability by requesting an instance and discarding it.
     */
    private static boolean isDigestAvailable(String algorithmName) {
        try {
            MessageDigest.getInstance(algorithmName);
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Check whether this app should collect data.
     * <p>
     * Other data-collecting apps are found by their package names and by the
     * broadcast receivers they register for the data collector intent.
     * Priority goes to com.staircase3.raltatia, then com.raltatia.wifi, then
     * meteor.test.and.grade.internet.connection.speed; among any other collectors
     * only the alphabetically smallest package collects data.
     *
     * @param currentContext The current application context.
     */
    public static boolean isCollectionAllowed(Context currentContext) {

        PackageManager pm = null;

        // Without a context, don't collect data.
        if (currentContext == null)
            return false;

        // The highest-priority collector always collects data.
        String ourPackage = currentContext.getApplicationInfo().packageName;
        if (ourPackage.equals("com.staircase3.raltatia"))
            return true;

        // Find out which of the known data-collecting apps are installed.
        boolean raltaTia = false;
        boolean isRoot = false;
        boolean inc = false;
        // Tracks the alphabetically smallest package among receivers that are not one of the three
        // known collectors.
        String smallestPackage = null;

        pm = currentContext.getPackageManager();

        // Check for installation using package managers.
        isRoot = isPackageInstalled("com.raltatia.wifi", pm);
        // The installed-package checks and the receiver scan below each set the same three flags,
        // so a known collector counts as present if either finds it.
        raltaTia = isPackageInstalled("com.staircase3.raltatia", pm);
        inc = isPackageInstalled("meteor.test.and.grade.internet.connection.speed", pm);

        // Apps that take part in collection declare a receiver for this action;
        // queryBroadcastReceivers only lists them and sends nothing.
        Intent allowCollectIntent = new Intent("com.raltatia.IS_DATA_COLLECTOR", null);

        // Apps which collect data register a broadcast receiver for this intent.
        List<ResolveInfo> otherDataCollectors = pm.queryBroadcastReceivers(allowCollectIntent, 0);
        for (ResolveInfo info : otherDataCollectors) {
            switch (info.activityInfo.packageName) {
                case "com.staircase3.raltatia":
                    raltaTia = true;
                    break;
                case "com.raltatia.wifi":
                    isRoot = true;
                    break;
                case "meteor.test.and.grade.internet.connection.speed":
                    inc = true;
                    break;
                default:
                    // The first unknown package seeds the minimum, and compareTo then keeps the
                    // lexicographically smaller name, for example com.a.y over com.b.x.
                    if (smallestPackage == null) {
                        smallestPackage = info.activityInfo.packageName;
                    }

                    String curPackage = info.activityInfo.packageName;
                    if (curPackage.compareTo(smallestPackage) < 0) {
                        smallestPackage = curPackage;
                    }
                    break;
            }
        }

        // Known data collectors take priority in this order.
        if (raltaTia)
            return false;
        // Each step lets this app collect only if no collector ranked higher is present, so the
        // second-ranked app yields only to the first, and the third yields to both.
        if (ourPackage.equals("com.raltatia.wifi"))
            return true;
        if (isRoot)
            return false;
        if (ourPackage.equals("meteor.test.and.grade.internet.connection.speed"))
            return true;
        // When none of the known collectors is present, the result depends on this package being
        // the smallest receiver found; if it declares no receiver it never matches and the result
        // is false.
        if (inc)
            return false;

        // No known collector is present, so only return true if this package is the
        // 'smallest' (alphabetically) apk which collects data.
        return ourPackage.equals(smallestPackage);
    }

    /**
     * Check if a package is installed by looking at a package manager and checking for the package
     * name.
     */
    private static boolean isPackageInstalled(String name, PackageManager pm) {
        // Any package the PackageManager reports as missing counts as not installed; flags value 0
        // requests no extra package details.
        try {
            pm.getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Each constant is also a storage column: its name is the column name, and it carries a value
     * type and a version number that getVersion returns, so renaming a constant renames its
     * column.
     */
    public enum DeviceProperty implements ColumnDefinition {
        MODEL(3000000, String.class),
        MANUFACTURER(3000000, String.class),
        DEVICE_ID(3000000, String.class),
        DEVICE_ID_TIME(3009000, String.class),
        SERIAL(3009000, String.class),
        TOS_APP_VERSION_CODE(3000000, String.class),
        PHONE_TYPE(3006000, String.class),
        TOS_NETWORK_ID(3000000, String.class),
        TOS_NETWORK_ID_SIM(3000000, String.class),
        COLLECTION_SPEED(3002000, Integer.class),
        TOS_TIME(3005000, Time.class),
        CLIENT_CODE(3006000, String.class),
        TYPE_ALLOCATION_CODE(3009000, String.class),
        PACKAGE_NAME(3023000, String.class),
        FCM_ID(3023000, String.class),
        ANDROID_TARGET_SDK(3024000, Integer.class),
        COHORT_ID(3025000, String.class),
        CONFIG_REVISION(3025000, Integer.class),
        CONFIG_ID(3025000, Integer.class);

        final Class type;
        final int minVersion;

        /**
         * Arguments come in the order version, then type, while the fields are listed type first.
         */
        DeviceProperty(int minVersion, Class type) {
            this.type = type;
            this.minVersion = minVersion;
        }

        @Override
        public final Class getColumnType() {
            return type;
        }

        @Override
        public final int getVersion() {
            return minVersion;
        }

        @Override
        public final String getColumnName() {
            return name();
        }
    }
}
