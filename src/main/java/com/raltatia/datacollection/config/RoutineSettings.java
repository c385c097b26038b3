/*
 * Exposes the scheduling, speed test, ping and repeat-count settings as typed values read from the
 * SdkConfig given at construction. Each getter parses its key on every call, so a missing or
 * non-numeric value throws there rather than at load. ConfigHolder.apply creates a new instance
 * per config, so an instance kept by a caller keeps reading the config it was built with.
 */
package com.raltatia.datacollection.config;

/**
 * The routine and speed test settings of the loaded config.
 */
public class RoutineSettings {
    private final SdkConfig config;

    RoutineSettings(SdkConfig config) {
        this.config = config;
    }

    public boolean isEventDriven() {
        return config.getBoolean("event_driven");
    }

    public int getCellSampleStart() {
        return config.getInt("cell_sample_start_ms");
    }

    /**
     * Reads cell_sample_interval_ms, 60000 ms (one minute) by default.
     */
    public int getCellSampleEnd() {
        return config.getInt("cell_sample_interval_ms");
    }

    public boolean isSpeedTestEnabled() {
        return config.getBoolean("speed_test_enabled");
    }

    public long getPeriodicStart() {
        // The periodic and Wi-Fi timings are parsed as long; by default the periodic test starts
        // after 3600000 ms and repeats every 21600000 ms.
        return config.getLong("speed_periodic_start_ms");
    }

    public long getPeriodicInterval() {
        return config.getLong("speed_periodic_interval_ms");
    }

    public boolean isOneShotSpeedEnabled() {
        return config.getBoolean("speed_oneshot_enabled");
    }

    public long getOneShotDelay() {
        return config.getLong("speed_oneshot_delay_ms");
    }

    public boolean isWifiSpeedEnabled() {
        return config.getBoolean("speed_wifi_enabled");
    }

    public long getWifiStart() {
        return config.getLong("speed_wifi_start_ms");
    }

    public long getWifiInterval() {
        return config.getLong("speed_wifi_interval_ms");
    }

    public int getPingTimeoutMs() {
        return config.getInt("ping_timeout_ms");
    }

    public int getPingSampleCount() {
        return config.getInt("ping_sample_count");
    }

    public int getPingSampleIntervalMs() {
        return config.getInt("ping_sample_interval_ms");
    }

    public int getConnectTimeoutMs() {
        return config.getInt("connect_timeout_ms");
    }

    public int getManualPingCount() {
        return config.getInt("manual_ping_count");
    }

    public int getAutoPingCount() {
        return config.getInt("auto_ping_count");
    }

    public int getManualDownloadCount() {
        return config.getInt("manual_download_count");
    }

    public int getAutoDownloadCount() {
        return config.getInt("auto_download_count");
    }

    public int getManualUploadCount() {
        return config.getInt("manual_upload_count");
    }

    public int getAutoUploadCount() {
        return config.getInt("auto_upload_count");
    }
}
