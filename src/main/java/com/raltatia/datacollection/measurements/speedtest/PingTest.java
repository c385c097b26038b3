/*
 * Measures HTTP latency to each configured ping host. start2 links one LatencyHost record per host
 * into the shared SpeedTestResult, then starts two threads per host: one resolves the host's
 * address and the other times a fixed number of HEAD requests spaced by a configured interval. A
 * timeout Timer and the sampling threads share the volatile finished flag and the pendingCount
 * counter. Whichever comes first, the timeout or the last host completing all its samples, sets
 * finished and calls notifyStart. pingHost makes one timed request and returns -1 when it fails.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.SystemClock;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.config.PingHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * The default ping back-end measurement for Speedtest.
 * All hosts are pinged concurrently, each on its own thread, using HTTP HEAD requests.
 */
public class PingTest extends MeasurementTask {
    final long sampleIntervalMs;
    /**
     * Linked into the result as cLatencyHost by start2; nothing in this class fills it.
     */
    private final SpeedTestResult.LatencyHost summary = new SpeedTestResult.LatencyHost();
    /**
     * Timer that ends the test; it is replaced by an immediate timer when every host finishes
     * early, and the old one is cancelled through this field.
     */
    Timer timer;
    /**
     * Read by every sampling thread on each pass of its loop; volatile, so a write from a timer
     * thread stops the loops without locking.
     */
    volatile boolean finished = false;
    /**
     * Hosts that have not yet taken all their samples; it is only decremented inside
     * synchronized(PingTest.this).
     */
    int pendingCount = 0;
    private final List<PingHost> targets;
    /**
     * Delay after which the timeout task ends the test, read from the ping timeout setting.
     */
    private final long startDelayMs;
    private final int sampleCount;
    /**
     * One LatencyHost per target, in target order; their latencies lists are filled concurrently
     * by the sampling threads.
     */
    private final List<SpeedTestResult.LatencyHost> results = new ArrayList<>();

    public PingTest(ConfigHolder config) {
        this.targets = config.getPingHosts();
        this.startDelayMs = config.settings.getPingTimeoutMs();
        this.sampleCount = config.settings.getPingSampleCount();
        this.sampleIntervalMs = config.settings.getPingSampleIntervalMs();
    }

    @Override
    void start2(SpeedTestResult speedResult) {
        // The result is linked before sampling starts, so the per-host records are reachable from
        // it while they fill.
        this.result = speedResult;
        this.result.cLatencyHost = summary;
        this.result.latencyHosts = this.results;
        notifyComplete();
        this.finished = false;
        // The timeout marks the test finished after startDelayMs even if hosts are still sampling,
        // and cancels its own timer after firing.
        final Timer timeoutTimer = new Timer();
        this.timer = timeoutTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PingTest.this.finished = true;
                PingTest.this.notifyStart();
                timeoutTimer.cancel();
            }
        };
        // A failed schedule is ignored, which leaves the last finishing host as the only way to
        // end the test.
        try {
            this.timer.schedule(timerTask, this.startDelayMs);
        } catch (Exception e) {
        }
        // With an empty target list no thread is started, and only the timeout ends the test.
        this.pendingCount = this.targets.size();
        for (PingHost target : this.targets) {
            final String url = target.url;
            final int count = this.sampleCount;
            String name = target.name;
            final SpeedTestResult.LatencyHost latencyHost = new SpeedTestResult.LatencyHost();
            latencyHost.url = url;
            latencyHost.name = name;
            this.results.add(latencyHost);
            // Address lookup runs apart from sampling, so DNS time does not enter the timed
            // requests; if the lookup fails, ip and host stay unset.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress byName = InetAddress.getByName(new URL(url).getHost());
                        latencyHost.ip = byName.getHostAddress();
                        latencyHost.host = byName.getCanonicalHostName();
                    } catch (UnknownHostException | MalformedURLException e) {
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }
                    // Failed requests are stored as -1, so a host can hold fewer valid samples
                    // than count. Example: count 5 and interval 200 ms take about 30 ms plus five
                    // request times plus 1000 ms of sleeps before the host counts as done.
                    int samples = 0;
                    while (!finished && samples < count) {
                        float latency = pingHost(url);
                        latencyHost.latencies.add(Float.valueOf(latency));
                        samples++;
                        try {
                            Thread.sleep(PingTest.this.sampleIntervalMs);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Only a host that took all count samples before the timeout decrements the
                    // counter. pendingCount is decremented under a lock, so two threads finishing
                    // together cannot lose an update.
                    if (samples == count && !finished) {
                        int remaining;
                        synchronized (PingTest.this) { remaining = --pendingCount; }
                        // The last host to finish ends the ping test without waiting for the timeout
                        if (remaining == 0 && PingTest.this.timer != null) {
                            // Cancelling the timeout before it fires keeps this test from calling
                            // notifyStart twice; the replacement timer fires at once on its own
                            // thread.
                            PingTest.this.timer.cancel();
                            final Timer doneTimer = new Timer();
                            PingTest.this.timer = doneTimer;
                            doneTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    PingTest.this.finished = true;
                                    PingTest.this.notifyStart();
                                    doneTimer.cancel();
                                }
                            }, 0L);
                        }
                    }
                    // One more request whose result is not recorded
                    pingHost(url);
                }
            }).start();
        }
    }

    /**
     * HTTP Head Request
     *
     * @param pingHost The host that we want to ping.
     * @return < 0, the ping couldn't be obtained, else get the time it took in ms to ping
     * the host.
     */
    static int pingHost(String pingHost) {
        HttpURLConnection httpURLConnection = null;
        // Stays -1 unless the connection opens and the status is 2xx or 3xx.
        int latency = -1;
        try {
            URL url = new URL(pingHost);
            if (pingHost.startsWith("https")) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            httpURLConnection.setRequestProperty("User-Agent", "Android Application:");
            httpURLConnection.setRequestMethod("HEAD");
            // Connection: close asks the server not to keep the socket, so each sample opens a new
            // connection and its connect time is measured again.
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setConnectTimeout(ConfigHolder.getInstance().settings.getConnectTimeoutMs());
            httpURLConnection.setReadTimeout(1000);
            // Only connect() is timed, so the result is the connect time, and reading the status
            // afterwards is not counted. Example: connect takes 42 ms and the server answers 301,
            // giving 42; a 404 gives -1.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            httpURLConnection.connect();
            int elapsed = (int) (SystemClock.elapsedRealtime() - elapsedRealtime);
            int responseCode;
            try {
                responseCode = httpURLConnection.getResponseCode();
            } catch (ArrayIndexOutOfBoundsException e) {
                // Counted as a failed ping
                responseCode = -1;
            }
            if (responseCode >= 200 && responseCode < 400) {
                latency = elapsed;
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (NullPointerException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (Throwable t) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw t;
        }
        return latency;
    }
}
