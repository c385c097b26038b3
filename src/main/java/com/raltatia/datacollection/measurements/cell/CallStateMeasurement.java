/*
 * Tracks whether a call is in progress, either once for the default telephony service or
 * separately for each manager passed to setTelephonyManagers. start reads the default manager and
 * caches the result. getResult returns that cached value, or, if start never ran, the reading
 * stored for the default manager in the per-manager map. Every read goes through readCallState.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports whether a call is in progress.
 */
public class CallStateMeasurement extends ListenerSupport implements TelephonyTracker, Measurer {

    /**
     * Cached reading. Once it is non-null, getResult returns it without reading again until start
     * is called once more.
     */
    private CallState callState;
    private TelephonyManager telephonyManager;

    @Override
    public void start(final MeasurementTask instruction) {
        callState = readCallState(getTelephonyManager());
    }

    /**
     * Builds a fresh CallState from the manager's current call state, so each call gives an
     * independent snapshot.
     */
    private static CallState readCallState(TelephonyManager manager) {
        CallState state = new CallState();
        // A null manager returns the new state without setting inCall.
        if(manager!=null){
            int currentCallState = manager.getCallState();
            if (currentCallState == TelephonyManager.CALL_STATE_IDLE){
                state.inCall = false;
            }
            // Ringing counts as in call just like off-hook. Any other value leaves inCall as
            // CallState initialised it.
            if (currentCallState == TelephonyManager.CALL_STATE_OFFHOOK || currentCallState == TelephonyManager.CALL_STATE_RINGING) {
                state.inCall = true;
            }
        }
        return state;
    }

    /**
     * Looks up the system service once and reuses it. start and the getResult fallback therefore
     * query the same instance.
     */
    private TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Keyed by manager instance. setTelephonyManagers rebuilds it, and getReadingsByManager
     * exposes it.
     */
    private final Map<TelephonyManager, Measurement> readingsByManager = new HashMap<>();

    @Override
    public final Measurement getResult() {
        // Falls back to the per-manager map only before start.
        if (callState == null && readingsByManager != null && !readingsByManager.isEmpty()) {
            // The cast holds because only readCallState fills the map. If the default manager is
            // not a key, get returns null and the result stays null.
            callState = (CallState) readingsByManager.get(getTelephonyManager());
        }
        // Listeners are told on every call, even when the returned value is null.
        notifyListeners();

        return callState;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CALL_IN_OUT;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final void setTelephonyManagers(MeasurementTask instruction, List<TelephonyManager> managers) {
        // Clearing first drops managers that are absent from the new list.
        readingsByManager.clear();
        for (TelephonyManager manager : managers) {
            readingsByManager.put(manager, readCallState(manager));
        }
    }

    @Override
    public final Map<TelephonyManager, Measurement> getReadingsByManager() {
        // Returns the field itself, so later calls to setTelephonyManagers change what earlier
        // callers see.
        return readingsByManager;
    }

}
