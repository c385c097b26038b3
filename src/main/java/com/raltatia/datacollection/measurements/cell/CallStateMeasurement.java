/*
 * start reads the default TelephonyManager's call state into a fresh CallState. Idle maps to
 * false, and off-hook or ringing maps to true. Any other state, or a missing telephony service,
 * leaves the flag null. setTelephonyManagers rebuilds a per-manager map, and getResult only uses
 * that map when start has not created a CallState.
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

    private CallState callState;
    private TelephonyManager telephonyManager;

    @Override
    public void start(final MeasurementTask instruction) {
        callState = new CallState();
        // getTelephonyManager can return null, and in that case inCall stays null so the routine
        // event is EMPTY.
        if(getTelephonyManager()!=null){
            int currentCallState = getTelephonyManager().getCallState();
            if (currentCallState == TelephonyManager.CALL_STATE_IDLE){
                callState.inCall = false;
            }
            // Ringing counts as in a call, so an incoming call that is not yet answered already
            // yields CALL_STARTED.
            if (currentCallState == TelephonyManager.CALL_STATE_OFFHOOK || currentCallState == TelephonyManager.CALL_STATE_RINGING) {
                callState.inCall = true;
            }
        }
    }

    /**
     * The service is looked up once and cached per instance. A null result is not cached, so the
     * lookup is retried on the next call.
     */
    private TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    private final Map<TelephonyManager, Measurement> readingsByManager = new HashMap<>();

    @Override
    public final Measurement getResult() {
        // This branch runs only before start has set callState. It looks up the entry keyed by the
        // default manager, so a map without that key leaves the result null.
        if (callState == null && readingsByManager != null && !readingsByManager.isEmpty()) {
            callState = (CallState) readingsByManager.get(getTelephonyManager());
        }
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
        // Clearing first means managers from an earlier call do not stay in the map.
        readingsByManager.clear();
        for (TelephonyManager manager : managers) {
            // Each manager gets a new CellInfoMeasurement2 built around it, and nothing is read
            // from the device here.
            Measurement cl = new CellInfoMeasurement2(manager);
            readingsByManager.put(manager, cl);
        }
    }

    @Override
    public final Map<TelephonyManager, Measurement> getReadingsByManager() {
        return readingsByManager;
    }

}
