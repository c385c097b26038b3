/*
 * Polls this app's received byte count at a fixed interval and reports each reading as bytes
 * received since the thread started. It calls onFinished once the counted time reaches the limit.
 * Setting running to false from another thread stops it without calling onFinished.
 */
package com.raltatia.datacollection.storage;

import android.net.TrafficStats;

public class TrafficMonitorThread extends Thread {

    private long sleepIntervalMs = 30;
    private long durationLimitMs = 100000;
    private TrafficListener listener = null;

    public volatile boolean running = true;

    public static interface TrafficListener {
        public void onBytesReceived(long bytesReceived);

        public void onFinished();
    }

    public TrafficMonitorThread(TrafficListener listener, long durationLimit) {
        setName("TRAFFIC-STAT-THREAD");
        this.listener = listener;
        this.durationLimitMs = durationLimit;
    }

    @Override
    public void run() {
        // With no listener, the loop never runs and no callback is made.
        if (listener == null) {
            running = false;
        }

        int uid = android.os.Process.myUid();

        long initialTraffic = TrafficStats.getUidRxBytes(uid);
        long lastTraffic = initialTraffic;
        long passedTime = 0L;

        long currentTraffic;
        while (running) {
            // Reports the bytes received since the thread started.
            currentTraffic = TrafficStats.getUidRxBytes(uid);
            long deltaTraffic = currentTraffic - lastTraffic;
            listener.onBytesReceived(deltaTraffic);

            try {
                Thread.sleep(sleepIntervalMs);
            } catch (InterruptedException e) {
            }

            // The elapsed time counts intervals, not wall-clock time. With a 30 ms interval and a
            // limit of 100000, the thread stops after 3334 passes, since 3334 × 30 = 100020.
            passedTime += sleepIntervalMs;
            if (passedTime >= durationLimitMs) {
                listener.onFinished();
                running = false;
            }
        }
    }

}
