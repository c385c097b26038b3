package com.raltatia.datacollection.schedules.monitors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.Monitor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A monitor for the "significant motion" hardware feature.
 * 
 * The monitor registers a `TriggerEventListener` on the significant motion sensor (if available)
 * and forwards each trigger to `RoutineService` as `RoutineEvent.SIGNIFICANT_MOTION`.
 * 
 * This feature deactivates after a single trigger.
 * 
 * @see com.raltatia.datacollection.routines.RoutineService
 */
@TargetApi(18)
public class SignificantMotionMonitor implements Monitor {

    /**
     * Static, so the running state is shared process-wide, and the compare-and-set guards make
     * repeated start or stop calls no-ops.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The trigger listener which hooks into the feature detector and forwards any event it receives.
     */
    private final TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            // A trigger sensor fires once and is then disarmed by the system, so after this event
            // no further events arrive until the listener is requested again, which is done here
            // while monitoring is active.
            RoutineService.forwardEvent(EventScheduler.RoutineEvent.SIGNIFICANT_MOTION);
            if (running.get()) {
                sensorManager.requestTriggerSensor(this, sensor);
            }
        }
    };
    /**
     * The sensor manager who will be providing us with the sensor
     */
    private SensorManager sensorManager;
    /**
     * The feature detector we will hook into
     */
    private Sensor sensor;

    private SignificantMotionMonitor() {
    }

    public static SignificantMotionMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Register a trigger listener and wait for significant motion to be detected.
     */
    @Override
    public final void startMonitoring() {
        // Only the caller that flips false to true registers, so the listener is never requested
        // twice.
        if (running.compareAndSet(false, true)) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) DataCollectionApp.context.getSystemService(Context.SENSOR_SERVICE);
            }
            // Looked up on every start because the sensor may be absent on this device.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
            if (sensor != null) {
                sensorManager.requestTriggerSensor(triggerListener, sensor);
            } else {
                // No significant motion sensor, so the flag is reset to let a later start try
                // again.
                running.set(false);
            }
        }
    }

    /**
     * Cancel the trigger listener
     */
    @Override
    public final void stopMonitoring() {
        // Only cancels when a start actually registered; if the sensor was missing, running is
        // already false and this does nothing.
        if (running.compareAndSet(true, false)) {
            sensorManager.cancelTriggerSensor(triggerListener, sensor);
        }
    }

    /**
     * An implementation of the "holder class" pattern for lazy loading
     */
    private static final class InstanceHolder {
        private static final SignificantMotionMonitor instance = new SignificantMotionMonitor();
    }
}
