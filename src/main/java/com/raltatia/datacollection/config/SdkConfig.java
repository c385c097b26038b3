/*
 * Holds one merged string map and parses values from it on demand. The constructor takes
 * DefaultConfigSource's map and copies ConfigFactory's stored values over it, so a stored key wins
 * over a built-in one, e.g. a stored video_url replaces the default. The package-private getters
 * back RoutineSettings, Configuration and ConfigHolder.
 */
package com.raltatia.datacollection.config;

import android.content.Context;

import com.raltatia.datacollection.configfactory.ConfigFactory;

import java.util.Map;

/**
 * The loaded SDK configuration: the built-in values with the stored ones on top.
 */
public class SdkConfig {
    private final Map<String, String> values;

    public SdkConfig(Context context, ConfigFactory stored, DefaultConfigSource defaults) {
        this.values = defaults.read(context);
        this.values.putAll(stored.read());
    }

    String getString(String key) {
        return values.get(key);
    }

    boolean getBoolean(String key) {
        // Boolean.parseBoolean gives true only for "true", ignoring case; a missing key or any
        // other text reads as false.
        return Boolean.parseBoolean(values.get(key));
    }

    int getInt(String key) {
        // Trims before parsing, so " 5000 " gives 5000; a missing key throws NullPointerException
        // and non-numeric text throws NumberFormatException.
        return Integer.parseInt(values.get(key).trim());
    }

    long getLong(String key) {
        return Long.parseLong(values.get(key).trim());
    }

    public boolean isEnabled() {
        return getBoolean("enabled");
    }

    /**
     * The data usage interval in milliseconds.
     */
    public int getSettings() {
        return getInt("data_usage_interval_ms");
    }

    public String getCohortId() {
        return getString("cohort_id");
    }

    public int getConfigRevision() {
        return getInt("config_revision");
    }

    public int getConfigId() {
        return getInt("config_id");
    }

    public int getVideoThreshold() {
        return getInt("video_threshold");
    }

    public boolean isWifiScanIntervalEnabled() {
        return getBoolean("wifi_scan_interval_enabled");
    }

    public long getWifiScanInterval() {
        return getLong("wifi_scan_interval_ms");
    }

    public boolean isCoreEnabled() {
        return getBoolean("core_enabled");
    }

    public boolean isSpeedCellEnabled() {
        return getBoolean("speed_cell_enabled");
    }

    public boolean isSpeedWifiEnabled() {
        return getBoolean("speed_wifi_enabled");
    }
}
