/*
 * Singleton monitor that forwards each service-state change, with the TelephonyManager it came
 * from, to ServiceStateMeasurement. The base class owns the handler thread, start and stop. This
 * class supplies only the event flag, the listener, an empty release step and the thread name.
 */
package com.raltatia.datacollection.measurements.telephony;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement;

/**
 * This monitor listens for events published by a {@link TelephonyManager}, using a
 * {@link PhoneStateListener} and then passes these to {@link ServiceStateMeasurement}
 */
public class ServiceStateMonitor extends PhoneStateMonitor {

    /**
     * The holder class creates the instance on the first call under JVM class-initialisation
     * locking, so concurrent first callers share one monitor and one handler thread.
     */
    public static ServiceStateMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final ServiceStateMonitor INSTANCE = new ServiceStateMonitor();
    }

    @Override
    final int getEventFlags() {
        return PhoneStateListener.LISTEN_SERVICE_STATE;
    }

    /**
     * phoneManager is captured so that, with several subscriptions, each change is attributed to
     * the manager whose listener received it.
     */
    @Override
    final PhoneStateListener createListener(final TelephonyManager phoneManager) {
        return new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                new StringBuilder("onServiceStateChanged() called with: serviceState = [").append(serviceState)
                        .append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [")
                        .append(Looper.myLooper() == Looper.getMainLooper()).append("]");
                ServiceStateMeasurement.handleServiceState(serviceState, phoneManager);
            }
        };
    }

    @Override
    final void releaseListener(TelephonyManager phoneManager) {
        // Nothing to release
    }

    /**
     * The base constructor calls this to name the handler thread before this class's fields are
     * set, so it must return a constant.
     */
    @Override
    final String getName() {
        return "ServiceStateMonitor";
    }
}
