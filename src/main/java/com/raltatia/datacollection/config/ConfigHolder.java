/*
 * Keeps one process-wide SdkConfig with the RoutineSettings and Configuration views built on it,
 * and reads typed values from it by key. getInstance creates the holder and runs load while no
 * config is set. load merges DefaultConfigSource's built-in values with ConfigFactory's stored
 * overrides, using DataCollectionApp.context. apply sets all three fields together, and
 * SdkInitializer calls it to install a config of its own.
 */
package com.raltatia.datacollection.config;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.configfactory.ConfigFactory;
import com.raltatia.datacollection.configfactory.ConfigOptions;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide loaded SDK configuration. It loads the built-in and stored config on first use.
 */
public class ConfigHolder {

    /**
     * The video test measurements, by the name the config's video type uses.
     */
    public static final Map<MeasurementKind, String> measurementNames = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps these six types in the order listed, each mapped to its own constant
        // name, e.g. CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST maps to that same string.
        for (MeasurementType type : new MeasurementType[]{
                MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST,
                MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST,
                MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST,
                MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
                MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST}) {
            measurementNames.put(type, type.name());
        }
    }

    private static ConfigHolder instance;

    public SdkConfig config;
    public RoutineSettings settings;
    public Configuration configuration;

    private ConfigHolder() {
    }

    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        // A holder whose config is still null gets loaded here, so a normal return always carries
        // a config.
        if (instance.config == null) {
            load();
        }
        return instance;
    }

    public static ConfigHolder get() {
        return getInstance();
    }

    /**
     * Reads the built-in and stored config again.
     */
    public static synchronized void load() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        // Each call builds a fresh SdkConfig, so stored overrides written since the last load take
        // effect.
        instance.apply(new SdkConfig(DataCollectionApp.context,
                ConfigFactory.create(new ConfigOptions()), new DefaultConfigSource()));
    }

    synchronized void apply(SdkConfig config) {
        this.config = config;
        // New views are built because each one keeps the SdkConfig it was made with.
        this.settings = new RoutineSettings(config);
        this.configuration = new Configuration(config);
    }

    /**
     * The config of the video test of the given type.
     */
    public static MeasurementConfig getSensorMeasurement(MeasurementType type) {
        MeasurementConfig videoConfig = getInstance().getVideoConfig();
        // Keeps the configured video name and URL but puts in the requested type's name instead of
        // video_type.
        return new MeasurementConfig(videoConfig.name, type.name(), videoConfig.url);
    }

    public MeasurementConfig getVideoConfig() {
        return new MeasurementConfig(config.getString("video_name"), config.getString("video_type"),
                config.getString("video_url"));
    }

    public boolean shouldVideoTestRun() {
        return config.getBoolean("video_test_enabled");
    }

    /**
     * The ping targets, stored as "url|name" pairs separated by commas.
     */
    public List<PingHost> getPingHosts() {
        List<PingHost> hosts = new ArrayList<>();
        // The ping_hosts key must be present, since split runs on its value. For "u1|n1, u2" the
        // result is (u1, n1) then (u2, u2): entries are trimmed and split on the pipe, and a
        // missing name falls back to the URL.
        for (String entry : config.getString("ping_hosts").split(",")) {
            String[] parts = entry.trim().split("\\|");
            // Skips empty entries and those with nothing before the pipe, such as the middle of
            // "a,,b" or "|name".
            if (parts[0].length() > 0) {
                hosts.add(new PingHost(parts[0], parts.length > 1 ? parts[1] : parts[0]));
            }
        }
        return hosts;
    }

    public String getDownloadUrl() {
        return config.getString("download_url");
    }

    public String getUploadUrl() {
        return config.getString("upload_url");
    }

    public String getPublicIpUrl() {
        return config.getString("public_ip_url");
    }

    public int getDownloadMaxMs() {
        return config.getInt("download_max_ms");
    }

    public int getUploadMaxMs() {
        return config.getInt("upload_max_ms");
    }

    public int getUploadSizeBytes() {
        return config.getInt("upload_size_bytes");
    }

    public String getClientId() {
        return config.getString("client_id");
    }

    /**
     * The base64 HMAC key.
     */
    public String getSigningKey() {
        return config.getString("signing_key");
    }
}
