/*
 * Fetches the device's public address from a configured web service on a background thread started
 * in start, and getResult hands back the reading object whether or not the answer has arrived. The
 * thread and the caller share only the volatile publicIp field. fetch returns the trimmed first
 * line of a 200 response and null on any other outcome.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.storage.ColumnDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the configured public IP service for the address the device is seen from. The request runs
 * in the background from start; the reading holds the address once the answer came.
 */
public class PublicIpMeasurement extends ListenerSupport implements Measurer {

    private transient Reading reading;

    static class Reading extends ColumnResult {
        /**
         * Volatile because the fetch thread writes it and getResult's caller reads it. It stays
         * null until fetch returns.
         */
        volatile String publicIp;

        @Override
        final ColumnDefinition[] getColumns() {
            return new ColumnDefinition[]{PublicIpColumns.PublicIpField.PUBLIC_IP};
        }

        @Override
        final Object valueFor(ColumnDefinition column) {
            return publicIp;
        }
    }

    @Override
    public void start(MeasurementTask task) {
        // The thread writes into this local reference. A later start that replaces reading is
        // therefore not touched by the earlier request.
        final Reading current = reading = new Reading();
        final String serviceUrl = ConfigHolder.getInstance().getPublicIpUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                current.publicIp = fetch(serviceUrl);
            }
        }, "PublicIpMeasurement").start();
    }

    /**
     * The first line of the service's answer, or null when the request fails.
     */
    static String fetch(String serviceUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            // The connect timeout and the read timeout both use the same configured value.
            connection.setConnectTimeout(ConfigHolder.getInstance().settings.getConnectTimeoutMs());
            connection.setReadTimeout(ConfigHolder.getInstance().settings.getConnectTimeoutMs());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line = reader.readLine();
                // An empty body gives null; otherwise surrounding whitespace, such as a trailing
                // carriage return, is removed.
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Covers a malformed URL and any connect or read failure, including timeouts, all of
            // which are IOExceptions.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every return path, including the early return on a non-200 response.
                connection.disconnect();
            }
        }
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        // Returns null if start has never run, since reading is only assigned there.
        return reading;
    }

    @Override
    public final int getType() {
        return ConfigHolder.getInstance().settings.getConnectTimeoutMs();
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.PUBLIC_IP;
    }
}
