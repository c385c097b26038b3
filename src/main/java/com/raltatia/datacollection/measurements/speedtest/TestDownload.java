package com.raltatia.datacollection.measurements.speedtest;


import com.raltatia.datacollection.config.ConfigHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The download phase: reads the configured download URL over the given number of connections for
 * at most the configured time, recording the bytes received so far and the time every 100 ms.
 */
class TestDownload extends TransferTest {

    TestDownload(int connections, ConfigHolder config) {
        super(connections, config);
    }

    @Override
    String getUrl() {
        return config.getDownloadUrl();
    }

    @Override
    long getMaxMs() {
        return config.getDownloadMaxMs();
    }

    @Override
    void recordConnections() {
        result.downloadThreads = connections;
    }

    @Override
    void recordHost(String ip, String host) {
        result.downloadIp = ip;
        result.downloadHost = host;
        result.downloadCdnUrl = getUrl();
    }

    @Override
    void sample(long bytes, long elapsed) {
        result.setUploadSize(bytes);
        result.setDownloadTime(elapsed);
    }

    @Override
    void exchange(HttpURLConnection connection, long start, long maxMs, AtomicLong received) throws IOException {
        connection.setUseCaches(false);
        if (connection.getResponseCode() / 100 != 2) {
            return;
        }
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (received.getAndAdd(n) == 0) {
                    synchronized (result) {
                        if (result.downloadTimeToStart < 0) {
                            result.downloadTimeToStart = elapsedMillis() - start;
                        }
                    }
                }
                if (elapsedMillis() - start >= maxMs) {
                    break;
                }
            }
        } finally {
            in.close();
        }
    }
}
