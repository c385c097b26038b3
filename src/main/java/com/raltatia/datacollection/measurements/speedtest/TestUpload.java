package com.raltatia.datacollection.measurements.speedtest;

import android.net.TrafficStats;
import android.os.Process;

import com.raltatia.datacollection.config.ConfigHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The upload phase: posts the configured number of random bytes to the upload URL over the given
 * number of connections, for at most the configured time. Every 100 ms it records the bytes handed
 * to the connections and the bytes the system counted as sent, with the time.
 */
class TestUpload extends MeasurementTask {

    private static final long SAMPLE_INTERVAL_MS = 100L;

    private final int connections;
    private final int passes;
    private final ConfigHolder config;

    TestUpload(int connections, int passes, ConfigHolder config) {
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
                upload();
                notifyStart();
            }
        }, "TestUpload").start();
    }

    private void upload() {
        final String url = config.getUploadUrl();
        final long maxMs = config.getUploadMaxMs();
        final int size = config.getUploadSizeBytes();
        final AtomicLong written = new AtomicLong();
        final int uid = Process.myUid();
        final long txStart = TrafficStats.getUidTxBytes(uid);
        final long start = elapsedMillis();
        result.uploadThreads = connections;
        try {
            URL parsed = new URL(url);
            InetAddress address = InetAddress.getByName(parsed.getHost());
            result.uploadIp = address.getHostAddress();
            result.uploadHost = parsed.getHost();
        } catch (IOException ignored) {
        }
        Thread[] workers = new Thread[connections];
        for (int i = 0; i < connections; i++) {
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int pass = 0; pass < passes && elapsedMillis() - start < maxMs; pass++) {
                        postOnce(url, size, start, maxMs, written);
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
            if (written.get() > 0) {
                result.setBufferedUploadSize(written.get());
                result.setBufferedUploadTime2(elapsed);
                long sent = TrafficStats.getUidTxBytes(uid) - txStart;
                if (txStart != TrafficStats.UNSUPPORTED && sent > 0) {
                    result.setBufferedUploadTime(sent);
                    result.setUploadTime(elapsed);
                }
            }
        }
    }

    private void postOnce(String url, int size, long start, long maxMs, AtomicLong written) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.settings.getConnectTimeoutMs());
            connection.setReadTimeout((int) maxMs);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(size);
            byte[] chunk = new byte[16384];
            new Random().nextBytes(chunk);
            OutputStream out = connection.getOutputStream();
            try {
                int left = size;
                while (left > 0 && elapsedMillis() - start < maxMs) {
                    int n = Math.min(left, chunk.length);
                    out.write(chunk, 0, n);
                    if (written.getAndAdd(n) == 0) {
                        synchronized (result) {
                            if (result.uploadTimeToStart < 0) {
                                result.uploadTimeToStart = elapsedMillis() - start;
                            }
                        }
                    }
                    left -= n;
                }
            } finally {
                out.close();
            }
            connection.getResponseCode();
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
