/*
 * Singleton monitor that forwards each signal-strength change, with the TelephonyManager it came
 * from, to SignalStrengthMeasurement. The base class creates the listeners on its handler thread
 * in start and unregisters them in stop. This class also passes each manager to
 * SignalStrengthMeasurement.clear when its listener is removed.
 */
package com.raltatia.datacollection.measurements.telephony;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.cell.SignalStrengthMeasurement;

/**
 * This monitor listens for events published by a {@link TelephonyManager}, using a
 * {@link PhoneStateListener} and then passes these to {@link SignalStrengthMeasurement}
 */
public class SignalStrengthMonitor extends PhoneStateMonitor {

    /**
     * The holder class creates the instance lazily on the first call, and class initialisation
     * makes concurrent first calls share a single monitor.
     */
    public static SignalStrengthMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final SignalStrengthMonitor INSTANCE =
                new SignalStrengthMonitor();
    }

    @Override
    final int getEventFlags() {
        return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    /**
     * phoneManager is captured so that, with several subscriptions, each reading is attributed to
     * the manager whose listener produced it.
     */
    @Override
    final PhoneStateListener createListener(final TelephonyManager phoneManager) {
        return new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                new StringBuilder("onSignalStrengthsChanged() called with: signalStrength = [").append(signalStrength)
                        .append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [")
                        .append(Looper.myLooper() == Looper.getMainLooper()).append("]");
                SignalStrengthMeasurement.handleSignalStrength(signalStrength, phoneManager);
            }
        };
    }

    /**
     * stop invokes this for each manager after its listener is unregistered with LISTEN_NONE and
     * before the listener map is cleared.
     */
    @Override
    final void releaseListener(TelephonyManager phoneManager) {
        SignalStrengthMeasurement.clear(phoneManager);
    }

    /**
     * The base constructor calls this for the thread name before this class's fields exist, so it
     * returns a constant.
     */
    @Override
    final String getName() {
        return "SignalStrengthMonitor";
    }
}
