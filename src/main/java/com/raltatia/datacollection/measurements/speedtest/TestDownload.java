package com.raltatia.datacollection.measurements.speedtest;


import com.raltatia.datacollection.config.ConfigHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The download phase: reads the configured download URL over the given number of connections for
 * at most the configured time, recording the bytes received so far and the time every 100 ms.
 */
class TestDownload extends MeasurementTask {

    private static final long SAMPLE_INTERVAL_MS = 100L;

    private final int connections;
    private final int passes;
    private final ConfigHolder config;

    TestDownload(int connections, int passes, ConfigHolder config) {
        this.connections = Math.max(1, connections);
        this.passes = Math.max(1, passes);
        this.config = config;
    }

    @Override
    void start2(SpeedTestResult speedResult) {
        this.result = speedResult;
        notifyComplete();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
                notifyStart();
            }
        }, "TestDownload").start();
    }

    private void download() {
        final String url = config.getDownloadUrl();
        final long maxMs = config.getDownloadMaxMs();
        final AtomicLong received = new AtomicLong();
        final long start = elapsedMillis();
        result.downloadThreads = connections;
        try {
            URL parsed = new URL(url);
            InetAddress address = InetAddress.getByName(parsed.getHost());
            result.downloadIp = address.getHostAddress();
            result.downloadHost = parsed.getHost();
        } catch (IOException ignored) {
        }
        Thread[] workers = new Thread[connections];
        for (int i = 0; i < connections; i++) {
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int pass = 0; pass < passes && elapsedMillis() - start < maxMs; pass++) {
                        readOnce(url, start, maxMs, received);
                    }
                }
            });
            workers[i].start();
        }
        boolean running = true;
        while (running) {
            try {
                Thread.sleep(SAMPLE_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
            running = false;
            for (Thread worker : workers) {
                running |= worker.isAlive();
            }
            long elapsed = elapsedMillis() - start;
            if (received.get() > 0) {
                result.setUploadSize(received.get());
                result.setDownloadTime(elapsed);
            }
        }
    }

    private void readOnce(String url, long start, long maxMs, AtomicLong received) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.settings.getConnectTimeoutMs());
            connection.setReadTimeout((int) maxMs);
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
        } catch (IOException ignored) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A monotonic clock in milliseconds, for the phase's timings.
     */
    private static long elapsedMillis() {
        return System.nanoTime() / 1000000L;
    }
}
