/*
 * Maps each kind of measurement to the class that performs it, and routes start, stop, listener
 * and result calls to one lazily created instance per kind. startMeasurement does not run the task
 * itself; it posts a MeasurementEvent on the EventBus for any task that has a type. Each
 * MeasurementType constant creates its instance through the class's no-argument constructor on
 * first use and keeps it in the constant. Every caller of the same type therefore shares that
 * object and its state. EMPTY has no class and is skipped by start and stop.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.events.EventBus;
import com.raltatia.datacollection.events.MeasurementEvent;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.CompletionListener;
import com.raltatia.datacollection.measurements.cell.BatteryMeasurement;
import com.raltatia.datacollection.measurements.cell.CallParametersMeasurement;
import com.raltatia.datacollection.measurements.cell.CallStateMeasurement;
import com.raltatia.datacollection.measurements.cell.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.cell.CellScanMeasurement;
import com.raltatia.datacollection.measurements.cell.DailyMeasurement;
import com.raltatia.datacollection.measurements.cell.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.cell.DeviceOnOffMeasurement;
import com.raltatia.datacollection.measurements.cell.HumidityMeasurement;
import com.raltatia.datacollection.measurements.cell.IntensiveDataTransferCheck;
import com.raltatia.datacollection.measurements.cell.LightMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.PermissionMeasurement;
import com.raltatia.datacollection.measurements.cell.PowerOnOffMeasurement;
import com.raltatia.datacollection.measurements.cell.PressureMeasurement;
import com.raltatia.datacollection.measurements.cell.ProximityMeasurement;
import com.raltatia.datacollection.measurements.cell.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.cell.RecentLocationCheck;
import com.raltatia.datacollection.measurements.cell.ScreenOnOffMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.cell.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.cell.SignificantMotionMeasurement;
import com.raltatia.datacollection.measurements.cell.StepOccurredMeasurement;
import com.raltatia.datacollection.measurements.cell.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.cell.TimeMeasurement;
import com.raltatia.datacollection.measurements.cell.TotalDataUsageMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiBssidMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestRunner;

public class MeasurementLauncher {

    /**
     * A null task, or one without a type, is dropped and nothing is posted.
     */
    public static void startMeasurement(MeasurementTask task) {
        if (task == null || task.type == null) return;

        EventBus.getInstance().post(new MeasurementEvent(task));
    }

    public static void stopMeasurement(MeasurementTask task) {
        // Throws ClassCastException if the task's type is not a CompletionListener, and
        // NullPointerException on a null task.
        final CompletionListener type = (CompletionListener) task.type;
        type.stop(task);
    }

    /**
     * Each constant delegates to its own instance. Every class listed needs a reachable
     * no-argument constructor and must implement ListenerRegistry, or ensureInstance fails on
     * first use.
     */
    public enum MeasurementType implements MeasurementKind, CompletionListener, Measurer, ListenerRegistry {
        /**
         * EMPTY has no class; ensureInstance skips it, so its measurement stays null.
         */
        EMPTY(null),
        CORE(CoreMeasurement.class),
        CORE_SESSION(CompositeSessionMeasurement.class),
        CORE_X_REPORT(ReportMeasurement.class),
        /**
         * This is the WifiScanMeasurement of this package, a different class from the cell one
         * used by WIFI_SCAN.
         */
        CORE_X_WIFISCAN(com.raltatia.datacollection.measurements.WifiScanMeasurement.class),
        CORE_X_SPEED(SpeedMeasurement.class),
        CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST(NetflixMediaPlayerVideoTest.class),
        CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST(MediaPlayerYoutubeMeasurement.class),
        CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST(FacebookVideoTest.class),
        CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST(MediaPlayerVideoTest.class),
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST(ExoPlayerYoutubeMeasurement.class),
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST(ExoPlayerVideoTest.class),
        CALL_IN_OUT(CallStateMeasurement.class),

        DAILY(DailyMeasurement.class),
        TIME(TimeMeasurement.class),
        DATA_USAGE(TotalDataUsageMeasurement.class),
        APP_DATA_USAGE(DataUsageMeasurement.class),

        SIGNAL_STRENGTH(SignalStrengthMeasurement.class),
        CURRENT_CELL_LOC(CellLocationMeasurement.class),
        CURRENT_WIFI(WifiBssidMeasurement.class),
        PRESSURE(PressureMeasurement.class),
        LIGHT(LightMeasurement.class),
        SIGNIFICANT_MOTION(SignificantMotionMeasurement.class),
        STEP_OCCURRED(StepOccurredMeasurement.class),
        SCREEN_ON_OFF(ScreenOnOffMeasurement.class),
        LOCATION(LocationMeasurement.class),
        UI(UiMeasurement.class),
        WIFI_ON_OFF(WifiOnOffMeasurement.class),
        WIFI_CONNECTED(WifiConnectedMeasurement.class),
        WIFI_SCAN(WifiScanMeasurement.class),
        SERVICE_STATE(ServiceStateMeasurement.class),
        CALL_PARAMETERS(CallParametersMeasurement.class),
        HUMIDITY(HumidityMeasurement.class),
        PERMISSION_MEASUREMENT(PermissionMeasurement.class),
        TEMPERATURE(TemperatureMeasurement.class),
        BATTERY(BatteryMeasurement.class),
        CHECK_INTENSIVE_DATA_TRANSFER(IntensiveDataTransferCheck.class),

        SPEED(SpeedTestRunner.class),
        DEVICE_ON_OFF(DeviceOnOffMeasurement.class),
        CHECK_HAS_RECENT_LOCATION(RecentLocationCheck.class),
        /**
         * Uses the same class as BATTERY but gets a separate instance, because each constant
         * creates and caches its own.
         */
        CHECK_BATTERY_LEVEL(BatteryMeasurement.class),
        POWER_ON_OFF(PowerOnOffMeasurement.class),

        CELL_SCAN(CellScanMeasurement.class),
        PUBLIC_IP(PublicIpMeasurement.class),
        PROXIMITY(ProximityMeasurement.class);

        /**
         * Null only for EMPTY.
         */
        public final Class<? extends MeasurementKind> measurementClass;

        /**
         * The cached instance, and the same object seen as a ListenerRegistry; ensureInstance sets
         * both together.
         */
        MeasurementKind measurement;
        ListenerRegistry listener;

        MeasurementType(Class<? extends MeasurementKind> measurementClass) {
            this.measurementClass = measurementClass;
        }

        /**
         * Creates the instance only while measurement is null, so later calls reuse it. The two
         * reflection failures are rethrown as IllegalStateException without the original cause.
         * Every path that does not throw returns true.
         */
        private boolean ensureInstance() {
            if (this == EMPTY)
                return true;

            try {
                if (this.measurement == null) {
                    Object[] messageArgs = {"measurementType ", measurementClass};
                    // Class.newInstance calls the no-argument constructor, and an exception thrown
                    // by that constructor passes through without being wrapped.
                    measurement = (this.measurementClass.newInstance());
                    // Throws ClassCastException if the class does not implement ListenerRegistry.
                    listener = (ListenerRegistry) measurement;
                }

                return true;
            } catch (InstantiationException e) {
                throw new IllegalStateException("Could not retrieve measurement");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Have you made the constructor" +
                        " for this measurement private?");
            }
        }

        /**
         * Returns null for EMPTY.
         */
        public final MeasurementKind getMeasurement() {
            this.ensureInstance();
            return measurement;
        }

        @Override
        public final MeasurementType getMeasurementType() {
            // Each constant reports itself as its type.
            return this;
        }

        @Override
        public final void start(MeasurementTask task) {
            // Nothing happens for EMPTY.
            if (this != EMPTY) {
                this.ensureInstance();
                measurement.start(task);
            }
        }

        @Override
        public final int getType() {
            // Throws NullPointerException for EMPTY, which has no instance.
            this.ensureInstance();
            return measurement.getType();
        }

        @Override
        public final void addListener2(MeasurementCallback listener) {
            // Creates the instance first so the listener registry is set.
            this.ensureInstance();
            this.listener.addListener2(listener);
        }

        @Override
        public final void removeListener2(MeasurementCallback listener) {
            // As in addListener2, the instance is created before the registry is used.
            this.ensureInstance();
            this.listener.removeListener2(listener);
        }

        @Override
        public final void stop(MeasurementTask inputTask) {
            // The instance must also implement CompletionListener or this cast throws.
            if (this != EMPTY) {
                ensureInstance();
                ((CompletionListener) measurement).stop(inputTask);
            }
        }

        /**
         * Reads the cached instance without creating it. Before any other call on this constant,
         * and always for EMPTY, neither check matches and the method throws. If the instance is
         * both a CompletionListener and a Measurer, the CompletionListener result is returned.
         */
        @Override
        public final Measurement getResult() {
            final MeasurementKind measurement = this.measurement;

            if (measurement instanceof CompletionListener)
                return ((CompletionListener) measurement).getResult();
            if (measurement instanceof Measurer)
                return ((Measurer) measurement).getResult();

            throw new IllegalStateException("We've tried to receive a single result for something" +
                    " that does not have one (perhaps it is a ScanMeasurement)");
        }
    }

    /**
     * Pairs a start and an end marker, each carrying a short suffix string.
     */
    public enum TestMarker {
        START("_a"),
        END("_b");

        public final String marker;

        TestMarker(String marker) {
            this.marker = marker;
        }
    }
}
