package com.raltatia.datacollection.configfactory;

/**
 * Where the stored (downloaded) config lives: preference keys with this prefix.
 */
public class ConfigOptions {
    final String keyPrefix;

    public ConfigOptions() {
        this.keyPrefix = "config_";
    }
}
