/*
 * Reads and writes app settings in the private "oscontribution" preferences file, which requires
 * DataCollectionApp.context to be set beforehand. Some writers commit synchronously and report
 * success, while others apply in the background and return no result.
 */
package com.raltatia.datacollection.storage;

import android.content.SharedPreferences;

import com.raltatia.datacollection.DataCollectionApp;

public class SettingsStore {

    public static SharedPreferences getPreferences() {
        return DataCollectionApp.context.getSharedPreferences("oscontribution", 0);
    }

    public static boolean setConfigDownloadTime(final long epoch) {
        return getPreferences().edit().putLong("config_download_time", epoch).commit();
    }

    public static void setDeviceShuttingDown(boolean status) {
        getPreferences().edit().putBoolean("is_device_shutting_down", status).apply();
    }

    /**
     * Maps the stored string to 0 (WIFI_ONLY), 1 (ALWAYS_ALLOW_3G) or 2; a missing, unknown or
     * non-string value gives 2. Each call also stores the result as an int under
     * "sending_preference".
     */
    public static int getSendingPreference() {
        String sendingPref;
        try {
            sendingPref = getPreferences().getString("sendingPreference", "WIFI_PRIORITIZED");
        } catch (ClassCastException e) {
            sendingPref = "WIFI_PRIORITIZED";
        }
        int sendingPreference;
        switch (sendingPref) {
            case "WIFI_ONLY":
                sendingPreference = 0;
                break;
            case "ALWAYS_ALLOW_3G":
                sendingPreference = 1;
                break;
            case "WIFI_PRIORITIZED":
                sendingPreference = 2;
                break;
            default:
                sendingPreference = 2;
        }
        getPreferences().edit().putInt("sending_preference", sendingPreference).apply();
        return sendingPreference;
    }

    public static double getDoubleSetting(final String key) {
        double result;
        try {
            // Doubles are kept as their raw long bits, so 1.5 is stored as
            // Double.doubleToLongBits(1.5). A missing key gives bits 0, which decodes to 0.0.
            result = Double.longBitsToDouble(getPreferences().getLong(key, 0));
        } catch (ClassCastException e) {
            // Older versions stored the value as a float; migrate it to the long representation.
            try {
                float floatResult = getPreferences().getFloat(key, 0);
                result = floatResult;
                getPreferences().edit().putLong(key, Double.doubleToLongBits(result)).commit();
            } catch (Exception e2) {
                result = 0;
            }
        }
        return result;
    }

}
