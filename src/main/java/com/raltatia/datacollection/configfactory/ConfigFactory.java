/*
 * Collects the stored config overrides from the SettingsStore preferences. Only keys starting with
 * the options' prefix are kept, with the prefix removed and each non-null value turned into a
 * string.
 */
package com.raltatia.datacollection.configfactory;

import com.raltatia.datacollection.storage.SettingsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the stored config values that override the built-in ones.
 */
public class ConfigFactory {
    private final ConfigOptions options;

    private ConfigFactory(ConfigOptions options) {
        this.options = options;
    }

    public static ConfigFactory create(ConfigOptions options) {
        return new ConfigFactory(options);
    }

    public Map<String, String> read() {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : SettingsStore.getPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(options.keyPrefix) && entry.getValue() != null) {
                // For example, a stored key config_video_url becomes video_url, and a stored
                // Boolean true becomes "true".
                values.put(entry.getKey().substring(options.keyPrefix.length()), String.valueOf(entry.getValue()));
            }
        }
        return values;
    }
}
