package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.config.ConfigHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A transfer phase of the speed test (download or upload): runs the transfer to one URL once over
 * each of the given number of connections, for at most the given time, and every 100 ms hands the
 * bytes moved so far and the time to its subclass.
 */
abstract class TransferTest extends MeasurementTask {

    private static final long SAMPLE_INTERVAL_MS = 100L;

    final int connections;
    final ConfigHolder config;

    TransferTest(int connections, ConfigHolder config) {
        this.connections = Math.max(1, connections);
        this.config = config;
    }

    abstract String getUrl();

    abstract long getMaxMs();

    /**
     * Called before the phase's start time is taken.
     */
    void prepare() {
    }

    /**
     * Records the number of connections, and the address, host and URL once resolved.
     */
    abstract void recordConnections();

    abstract void recordHost(String ip, String host);

    /**
     * One pass over the opened connection, adding the bytes it moves to the counter.
     */
    abstract void exchange(HttpURLConnection connection, long start, long maxMs, AtomicLong counter) throws IOException;

    /**
     * One sample: the bytes moved so far (more than 0) and the time since the start.
     */
    abstract void sample(long bytes, long elapsed);

    /**
     * Runs the phase on a thread named after the phase's class.
     */
    @Override
    final void start2(SpeedTestResult speedResult) {
        this.result = speedResult;
        notifyComplete();
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
                notifyStart();
            }
        }, getClass().getSimpleName()).start();
    }

    private void transfer() {
        final String url = getUrl();
        final long maxMs = getMaxMs();
        final AtomicLong counter = new AtomicLong();
        prepare();
        final long start = elapsedMillis();
        recordConnections();
        try {
            URL parsed = new URL(url);
            InetAddress address = InetAddress.getByName(parsed.getHost());
            recordHost(address.getHostAddress(), parsed.getHost());
        } catch (IOException ignored) {
        }
        Thread[] workers = new Thread[connections];
        for (int i = 0; i < connections; i++) {
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (elapsedMillis() - start < maxMs) {
                        transferOnce(url, start, maxMs, counter);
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
            if (counter.get() > 0) {
                sample(counter.get(), elapsed);
            }
        }
    }

    private void transferOnce(String url, long start, long maxMs, AtomicLong counter) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.settings.getConnectTimeoutMs());
            connection.setReadTimeout((int) maxMs);
            exchange(connection, start, maxMs, counter);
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
    static long elapsedMillis() {
        return System.nanoTime() / 1000000L;
    }
}
