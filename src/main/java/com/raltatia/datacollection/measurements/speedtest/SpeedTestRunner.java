/*
 * Runs a speed test as a chain of three MeasurementTasks (ping, download, upload). start queues
 * them and starts the first; the rest are started one after another from the task callbacks this
 * class receives as their listener. A SpeedTestState value, advanced with next(), tracks the
 * phase. onStart both advances it and takes the next task off the queue, recording reliability
 * codes through updateReliability2 at each phase change. Registered listeners are notified when
 * the queue runs empty or when onUpdate arrives during the ping phase. A static stopped flag, set
 * by cancelAll, is shared by all instances.
 */
package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.MeasurementCallback;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.network.ConnectionInfo;
import com.raltatia.datacollection.network.NetworkStateReader;
import com.raltatia.datacollection.storage.NetworkTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speedtest wrapper class to manage it's own state, and listen to sub-measurements. Currently
 * this includes PingTest(latency), TestDownload(download), TestUpload(upload). Each of these
 * tests extends MeasurementTask. Once all underlying tasks are done, this class then notifies
 * listeners that speed test has finished.
 */
public class SpeedTestRunner extends ListenerSupport implements MeasurementTask.MeasurementListener, Measurer {
    /**
     * Static, so cancelAll stops every runner; only start clears it.
     */
    private static volatile boolean stopped = false;

    private ConfigHolder config;
    /**
     * Replaced on each start; updateReliability2 also keeps the last network type and subtype it
     * saw in its minSamples and maxSamples fields.
     */
    SpeedTestResult result;

    /**
     * Queue of tasks not yet started; index 0 is the next to run.
     */
    private ArrayList<MeasurementTask> tasks = new ArrayList<>();
    /**
     * Copy-on-write list, so notifyListeners5 iterates a snapshot and listeners may be added or
     * removed while it runs.
     */
    public final List<MeasurementCallback> listeners = new CopyOnWriteArrayList<>();
    private final ConnectionInfo connectionInfo;

    /**
     * Written by start, by reset and by the synchronized callbacks; volatile so every thread reads
     * the latest phase.
     */
    private volatile SpeedTestState state = SpeedTestState.NOT_STARTED;

    /**
     * Counts are read from settings at construction; start picks either the manual or the
     * automatic download and upload counts.
     */
    private int manualPingCount;
    private int autoPingCount;
    private int manualDownloadCount;
    private int autoDownloadCount;
    private int manualUploadCount;
    private int autoUploadCount;

    /**
     * Non-null no-op default; the constructor replaces it only with a non-null callback.
     */
    private SpeedResultMarker callback = new SpeedResultMarker() {};

    /**
     * Default constructor
     */
    public SpeedTestRunner() {
        this(ConfigHolder.getInstance(), null, new ConnectionInfo(DataCollectionApp.context, new NetworkStateReader()));
    }

    /**
     * Creates a runner.
     * @param configHolder the config holder.
     * @param callback an optional callback.
     * @param networkInfo the network information
     */
    public SpeedTestRunner(ConfigHolder configHolder, SpeedResultMarker callback,
                    ConnectionInfo networkInfo) {
        this.config = configHolder;
        if (callback != null) {
            this.callback = callback;
        }
        this.connectionInfo = networkInfo;
        // Built from the network state at construction and replaced by start.
        this.result = new SpeedTestResult(this.connectionInfo.getNetworkType(), this.connectionInfo.getNetworkSubtype());

        this.manualPingCount = this.config.settings.getManualPingCount();
        this.autoPingCount = this.config.settings.getAutoPingCount();
        this.manualDownloadCount = this.config.settings.getManualDownloadCount();
        this.autoDownloadCount = this.config.settings.getAutoDownloadCount();
        this.manualUploadCount = this.config.settings.getManualUploadCount();
        this.autoUploadCount = this.config.settings.getAutoUploadCount();
    }

    private void addTask(MeasurementTask task) {
        if (this != null) {
            // Makes this runner the receiver of the task's callbacks, which drive the state
            // machine.
            task.listener = this;
        }
        this.tasks.add(task);
    }

    @Override
    public final synchronized void onFinish() {
        // Moves two or three steps. Example: from PING_RUNNING, next gives DL_PREPARING, which is
        // skipped to DL_STARTED, and the last next gives DL_RUNNING; from DL_RUNNING the same path
        // ends at UL_RUNNING.
        this.state = this.state.next();
        if (this.state == SpeedTestState.DL_PREPARING || this.state == SpeedTestState.UL_PREPARING) {
            this.state = this.state.next();
        }
        logState();
        this.state = this.state.next();
    }

    @Override
    public final void onComplete() {
        // After cancelAll, a completion clears the queue, so no further task is started.
        if (stopped) {
            reset();
        } else if (this.state != SpeedTestState.JUST_COMPLETED) {
            logState();
        }
    }

    @Override
    public final synchronized void onStart(SpeedTestResult result) {
        // While stopped, calls are ignored and the state is left unchanged.
        if (!stopped) {
            this.state = this.state.next();
            // Landing in the download phase jumps to UL_PREPARING. Example: from PING_RUNNING,
            // next gives DL_PREPARING and starts the download; the next onStart gives DL_STARTED,
            // is moved to UL_PREPARING and starts the upload; the one after gives UL_STARTED,
            // finds the queue empty and completes.
            if (this.state == SpeedTestState.DL_STARTED || this.state == SpeedTestState.DL_RUNNING) {
                this.state = SpeedTestState.UL_PREPARING;
            }
            if (this.state != SpeedTestState.ALREADY_COMPLETED) {
                // Reliability is recorded for the phase being left and for the one about to start,
                // comparing the network now with what the previous check saw.
                if (this.state == SpeedTestState.DL_PREPARING) {
                    updateReliability2(SpeedTestResult.TestDirection.LATENCY);
                    updateReliability2(SpeedTestResult.TestDirection.DOWNLOAD);
                } else if (this.state == SpeedTestState.UL_PREPARING) {
                    updateReliability2(SpeedTestResult.TestDirection.DOWNLOAD);
                    updateReliability2(SpeedTestResult.TestDirection.UPLOAD);
                }
                if (this.tasks.size() > 0) {
                    // The next task gets the result passed in by the caller, not this.result.
                    this.tasks.remove(0).start2(result);
                    logState();
                } else {
                    if (this.state != SpeedTestState.ALREADY_COMPLETED) {
                        // From JUST_COMPLETED a further onStart moves to ALREADY_COMPLETED and
                        // does nothing, so listeners are not notified again by this branch.
                        this.state = SpeedTestState.JUST_COMPLETED;
                    }
                    updateReliability2(SpeedTestResult.TestDirection.UPLOAD);
                    logState();
                    // stopped is checked again because cancelAll may have set it meanwhile from
                    // another thread.
                    if (!stopped) {
                        notifyListeners5();
                    }
                }
            }
        }
    }

    @Override
    public final synchronized void onUpdate(SpeedTestResult result) {
        // completed belongs to the shared enum constant, so every runner sees it until resetAll
        // clears it.
        this.state.completed = true;
        switch (this.state) {
            // An update during the ping phase ends the run after ping: listeners are notified and
            // the queued download and upload tasks are dropped.
            case PING_RUNNING:
                logState();
                notifyListeners5();
                reset();
                return;
            default:
                logState();
                // Any other phase is treated as the signal to start the next task; Java monitors
                // are reentrant, so the nested synchronized call does not block.
                onStart(result);
                break;
        }
    }

    @Override
    public final Measurement getResult() {
        return this.result;
    }

    @Override
    public void start(com.raltatia.datacollection.measurements.MeasurementTask task) {
        stopped = false;
        SpeedTestState lastState = this.state;
        SpeedTestState.resetAll();
        this.state = SpeedTestState.NOT_STARTED;
        // Only a task named manual selects the manual counts; any other name uses the automatic
        // ones.
        int automatic = !task.name.equals("manual") ? 1 : 0;
        int downloadCount = automatic != 0 ? this.autoDownloadCount : this.manualDownloadCount;
        int uploadCount = automatic != 0 ? this.autoUploadCount : this.manualUploadCount;
        // Queue order sets the run order: ping, then download, then upload.
        addTask(new PingTest(this.config));
        addTask(new TestDownload(downloadCount, this.config));
        addTask(new TestUpload(uploadCount, this.config));
        this.result = new SpeedTestResult(this.connectionInfo.getNetworkType(), this.connectionInfo.getNetworkSubtype());
        // Ping starts at once here; PING_RUNNING is set only after start2 returns, so a callback
        // fired inside start2 still sees NOT_STARTED.
        this.tasks.remove(0).start2(this.result);
        this.state = SpeedTestState.PING_RUNNING;
    }

    @Override
    public final int getType() {
        return 20000;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.SPEED;
    }

    /**
     * Records a reliability code for the given test depending on whether the network type or the
     * network generation has changed.
     *
     * @param testDirection Test for which reliabilty is updated(Can be latency/download/upload)
     */
    private void updateReliability2(SpeedTestResult.TestDirection testDirection) {
        // A code is recorded in two cases: the network type differs from the one stored in
        // minSamples, or it is unchanged and equal to 0. In the second case the generation of the
        // stored subtype is compared with the current one. Example: the stored subtype maps to
        // THREE_G and the current one to FOUR_G, giving code 6. A current generation outside the
        // listed ones gives 8. A stored generation outside them records nothing but still updates
        // maxSamples. An unchanged nonzero type records and updates nothing.
        int networkType = this.connectionInfo.getNetworkType();
        int networkSubType = this.connectionInfo.getNetworkSubtype();
        // A type change records 9 when the new type is 1 and 13 otherwise, then stores the type
        // for the next comparison.
        if (this.result.minSamples != networkType) {
            if (networkType == 1) {
                this.result.recordMax(9, testDirection);
            } else {
                this.result.recordMax(13, testDirection);
            }
            this.result.minSamples = networkType;
        } else if (networkType == 0) {
            NetworkTypes.NetworkGeneration previousGeneration = NetworkTypes.getDetailedNetworkType(this.result.maxSamples);
            NetworkTypes.NetworkGeneration currentGeneration = NetworkTypes.getDetailedNetworkType(networkSubType);
            if (previousGeneration == NetworkTypes.NetworkGeneration.TWO_G) {
                if (currentGeneration == NetworkTypes.NetworkGeneration.TWO_G) {
                    this.result.recordMax(2, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.THREE_G || currentGeneration == NetworkTypes.NetworkGeneration.THREE_POINT5_G) {
                    this.result.recordMax(5, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.FOUR_G) {
                    this.result.recordMax(7, testDirection);
                } else {
                    this.result.recordMax(8, testDirection);
                }
            } else if (previousGeneration == NetworkTypes.NetworkGeneration.THREE_G || previousGeneration == NetworkTypes.NetworkGeneration.THREE_POINT5_G) {
                if (currentGeneration == NetworkTypes.NetworkGeneration.TWO_G) {
                    this.result.recordMax(10, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.THREE_G || currentGeneration == NetworkTypes.NetworkGeneration.THREE_POINT5_G) {
                    this.result.recordMax(3, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.FOUR_G) {
                    this.result.recordMax(6, testDirection);
                } else {
                    this.result.recordMax(8, testDirection);
                }
            } else if (previousGeneration == NetworkTypes.NetworkGeneration.FOUR_G) {
                if (currentGeneration == NetworkTypes.NetworkGeneration.TWO_G) {
                    this.result.recordMax(12, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.THREE_G || currentGeneration == NetworkTypes.NetworkGeneration.THREE_POINT5_G) {
                    this.result.recordMax(11, testDirection);
                } else if (currentGeneration == NetworkTypes.NetworkGeneration.FOUR_G) {
                    this.result.recordMax(4, testDirection);
                } else {
                    this.result.recordMax(8, testDirection);
                }
            }
            // maxSamples keeps the last subtype seen, so the next generation change is compared
            // with it.
            this.result.maxSamples = networkSubType;
        }
    }

    private void logState() {
        if (this.callback != null) {
            SpeedTestState lastState = this.state;
        }
    }

    /**
     * Cancel all measurements.
     */
    public static void cancelAll() {
        // Only sets the flag, which takes effect at the next callback; tasks already running are
        // not touched.
        stopped = true;
    }

    private void reset() {
        // Drops tasks not yet started; a task already started is not affected.
        this.tasks.clear();
        this.state = SpeedTestState.NOT_STARTED;
    }

    private void notifyListeners5() {
        // ListenerSupport's listeners are notified first, then each MeasurementCallback in
        // listeners gets onComplete.
        notifyListeners();
        for (MeasurementCallback listener : this.listeners) {
            listener.onComplete();
        }
    }

    /**
     * Enums for the possible speedtest states
     */
    public enum SpeedTestState {
        NOT_STARTED,
        PRE_TEST_RUNNING,
        PING_RUNNING,
        DL_PREPARING,
        DL_STARTED,
        DL_RUNNING,
        UL_PREPARING,
        UL_STARTED,
        UL_RUNNING,
        JUST_COMPLETED,
        ALREADY_COMPLETED;

        private static final SpeedTestState[] allStates = values();
        /**
         * Mutable state on a shared constant; start clears it on every constant through resetAll.
         */
        boolean completed = false;

        final SpeedTestState next() {
            // Clamped at the last constant, so next() on ALREADY_COMPLETED returns
            // ALREADY_COMPLETED.
            return allStates[Math.min(ordinal() + 1, allStates.length - 1)];
        }

        /**
         * Resets all the SpeedTestStates to being uncompleted.
         */
        public static void resetAll() {
            for (SpeedTestState speedTestState : allStates) {
                speedTestState.completed = false;
            }
        }
    }
}
