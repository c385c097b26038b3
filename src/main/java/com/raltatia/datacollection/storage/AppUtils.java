/*
 * Static helpers used across the app: platform and config checks for job eligibility, loose casts
 * of untyped values, package and process lookups, an HMAC-SHA256 signature encoded as Base64, and
 * a weighted random choice. Most helpers return a fixed fallback (0, -1, false or an empty string)
 * instead of throwing, so callers must test for these values.
 */
package com.raltatia.datacollection.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.raltatia.datacollection.CrashReporter;
import com.raltatia.datacollection.CrashReporter2;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    public static boolean isRoutineEligibleForJob(MeasurementKind kind) {
        // True only for a kind whose runtime class is TelephonyTracker or a subclass of it, on API
        // 24 or later.
        return TelephonyTracker.class.isAssignableFrom(kind.getClass()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean canUseJobScheduler() {
        // Needs API 26; on older devices short-circuit evaluation means the config is never
        // consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ConfigHolder.getInstance().config.isEnabled();
    }

    public static void initCrashReporter() {
        SharedPreferences preferences = SettingsStore.getPreferences();
        preferences.getString("crash_reporter_url", "");
        CrashReporter.getInstance(CrashReporter2.getInstance());
    }

    /**
     * Null or a non-String value gives an empty string rather than an exception.
     */
    public static String asString(Object object) {
        String s = "";

        if (object != null && object instanceof String) {
            s = (String) object;
        }

        return s;
    }

    /**
     * Null or a non-Integer value, even a Long, gives -1, which cannot be told apart from a stored
     * -1.
     */
    public static int asInt(Object object) {
        int result = -1;

        if (object != null && object instanceof Integer) {
            result = (Integer) object;
        }

        return result;
    }

    /**
     * Checks if {@link android.app.ActivityManager#getRunningAppProcesses()} contains the current
     * process with 'ndc_background' contained in its name.
     */
    public static boolean isNdcBackgroundProcess(Context context) {
        int currentAppPid = Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes;
        // A missing ActivityManager or process list is replaced by an empty list, and the method
        // then returns false.
        if (manager == null) {
            (new Object[1])[0] = "Cannot get ActivityManager";
            processes = new ArrayList<>();
        } else {
            processes = manager.getRunningAppProcesses();
            if (processes == null) {
                (new Object[1])[0] = "No Running processes founded";
                processes = new ArrayList<>();
            }
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid != currentAppPid) {
                continue;
            }
            String processName = appProcess.processName;
            // Only the entry for this process's pid decides the result; a null name ends the
            // search and yields false.
            if (processName != null) {
                return processName.contains("ndc_background");
            }
            break;
        }

        return false;
    }

    public static long getFirstInstallTime(Context context) {
        long installTimeMillis = 0;

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            installTimeMillis = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NullPointerException e) {
        }

        return installTimeMillis;
    }

    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = -1;

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // -1 means the package or its application info could not be read.
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }

        return targetSdkVersion;
    }

    public static String hmacSha256(String message, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // Both strings are encoded with the platform default charset, so for non-ASCII input
            // the signature depends on that charset.
            byte[] byteKey = key.getBytes();
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, "HmacSHA256");
            sha256_HMAC.init(secretKey);
            byte[] messageBytes = message.getBytes();
            byte[] doFinal = sha256_HMAC.doFinal(messageBytes);
            String encoded = new String(Base64.encode(doFinal, Base64.DEFAULT));
            // Base64.DEFAULT appends a line break, which trim removes; a 32-byte digest encodes to
            // 44 characters, below the 76-character wrap.
            encoded = encoded.trim();
            return encoded;
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (InvalidKeyException e) {
            return "";
        }
    }

    /**
     * Picks an index at random, each index weighted by its percentage in {@code weights}.
     * Returns -1 if the random value falls outside all intervals.
     */
    public static int pickWeightedIndex(int[] weights) {
        // The draw is 1 to 100 inclusive, and index i owns the range (sum of earlier weights, that
        // sum plus weights[i]]. With {30, 50, 20}, a draw of 45 falls in (30, 80] and picks 1.
        // With {30, 50}, any draw above 80 returns -1. A zero weight is never chosen.
        int randomNum = (new Random()).nextInt(100) + 1;
        int sum = 0;
        for (int i = 0; i < weights.length; ++i) {
            int interval = weights[i];
            if (randomNum > sum && randomNum <= sum + interval) {
                return i;
            }
            sum += interval;
        }

        return -1;
    }
}
