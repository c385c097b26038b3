/*
 * Holds per-app traffic counters keyed by uid for the start and the end of an interval, plus the
 * uid, package name and counters of one top app. Its columns are those of ProcessMeasurement.
 * getFieldValue fills only the app name and the two byte totals, taken from the top app's end
 * counters. The static helpers fetch the running processes and the byte totals of one uid.
 */
package com.raltatia.datacollection.measurements.cell;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.util.SparseArray;

import com.raltatia.datacollection.DataCollectionApp;

import com.raltatia.datacollection.storage.ColumnDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-app traffic counters at the start and end of an interval, and the app that moved the most
 * data in it.
 */
public class UsageSnapshot extends ColumnResult {

    public long startTime;
    public long endTime;
    public final SparseArray<Map<String, Long>> startCounters = new SparseArray<>();
    public final SparseArray<Map<String, Long>> endCounters = new SparseArray<>();
    public int topUid = -1;
    public String topPackageName;
    public Map<String, Long> topStartCounters;
    public Map<String, Long> topEndCounters;

    public enum UsageField {
        DT_APP_0_TOT_RX_BYTES,
        DT_APP_0_TOT_TX_BYTES
    }

    /**
     * Returns null when the activity service is unavailable, and otherwise the platform's list of
     * running app processes.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        ActivityManager manager = (ActivityManager) DataCollectionApp.context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null ? null : manager.getRunningAppProcesses();
    }

    /**
     * The uid's total received and sent bytes, by UsageField name; 0 where the platform does not
     * count them.
     */
    public static Map<String, Long> getUsageForUid(int uid) {
        // Keys are the UsageField names, so these maps and getFieldValue use the same strings.
        Map<String, Long> usage = new HashMap<>();
        // TrafficStats gives UNSUPPORTED (-1) for uids it does not count, and Math.max turns that
        // into 0. A count of 1200, for example, stays 1200.
        usage.put(UsageField.DT_APP_0_TOT_RX_BYTES.name(), Math.max(0L, TrafficStats.getUidRxBytes(uid)));
        usage.put(UsageField.DT_APP_0_TOT_TX_BYTES.name(), Math.max(0L, TrafficStats.getUidTxBytes(uid)));
        return usage;
    }

    /**
     * The byte columns report the top app's end totals, not the change since topStartCounters. A
     * null end map yields null, and any ProcessField other than these three yields null.
     */
    Object getFieldValue(ProcessMeasurement.ProcessField field) {
        switch (field) {
            case DT_APP_0_NAME:
                return topPackageName;
            case DT_APP_0_TOT_RX_BYTES:
                return topEndCounters == null ? null : topEndCounters.get(UsageField.DT_APP_0_TOT_RX_BYTES.name());
            case DT_APP_0_TOT_TX_BYTES:
                return topEndCounters == null ? null : topEndCounters.get(UsageField.DT_APP_0_TOT_TX_BYTES.name());
            default:
                return null;
        }
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return ProcessMeasurement.ProcessField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // The cast holds because getColumns lists only ProcessField values.
        return getFieldValue((ProcessMeasurement.ProcessField) column);
    }
}
