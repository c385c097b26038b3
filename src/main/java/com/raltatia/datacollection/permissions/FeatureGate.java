/*
 * Answers permission and setting checks from one shared instance. hasPermission asks the app
 * context and answers false while that context is null. The location, Wi-Fi and cell checks are
 * built on it, while isMeasurementAllowed reads only the config.
 */
package com.raltatia.datacollection.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;

/**
 * Tells whether a runtime permission is granted, or a reading allowed, before it is taken.
 */
public class FeatureGate {

    private static final FeatureGate instance = new FeatureGate();

    private FeatureGate() {
    }

    public static FeatureGate getInstance() {
        return instance;
    }

    public boolean hasPermission(String permission) {
        return DataCollectionApp.context != null
                && DataCollectionApp.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canAccessLocation() {
        // Either fine or coarse location is enough.
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean isCellLocationAllowed() {
        // Allowed exactly when location access is.
        return canAccessLocation();
    }

    /**
     * Core readings are allowed while the config enables them.
     */
    public boolean isMeasurementAllowed() {
        return ConfigHolder.getInstance().config.isCoreEnabled();
    }

    public boolean isWifiInfoAllowed() {
        return hasPermission(Manifest.permission.ACCESS_WIFI_STATE);
    }

    public boolean isWifiScanAllowed() {
        // Needs both Wi-Fi permissions and some location permission, all three at once.
        return hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
                && hasPermission(Manifest.permission.CHANGE_WIFI_STATE) && canAccessLocation();
    }
}
