package com.raltatia.datacollection.measurements.speedtest;

import android.net.TrafficStats;
import android.os.Process;

import com.raltatia.datacollection.config.ConfigHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The upload phase: posts the configured number of random bytes to the upload URL over the given
 * number of connections, for at most the configured time. Every 100 ms it records the bytes handed
 * to the connections and the bytes the system counted as sent, with the time.
 */
class TestUpload extends TransferTest {

    private int size;
    private int uid;
    private long txStart;

    TestUpload(int connections, ConfigHolder config) {
        super(connections, config);
    }

    @Override
    String getUrl() {
        return config.getUploadUrl();
    }

    @Override
    long getMaxMs() {
        return config.getUploadMaxMs();
    }

    @Override
    void prepare() {
        size = config.getUploadSizeBytes();
        uid = Process.myUid();
        txStart = TrafficStats.getUidTxBytes(uid);
    }

    @Override
    void recordConnections() {
        result.uploadThreads = connections;
    }

    @Override
    void recordHost(String ip, String host) {
        result.uploadIp = ip;
        result.uploadHost = host;
        result.uploadCdnUrl = getUrl();
    }

    @Override
    void sample(long bytes, long elapsed) {
        result.setBufferedUploadSize(bytes);
        result.setBufferedUploadTime2(elapsed);
        long sent = TrafficStats.getUidTxBytes(uid) - txStart;
        if (txStart != TrafficStats.UNSUPPORTED && sent > 0) {
            result.setBufferedUploadTime(sent);
            result.setUploadTime(elapsed);
        }
    }

    @Override
    void exchange(HttpURLConnection connection, long start, long maxMs, AtomicLong written) throws IOException {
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
    }
}
