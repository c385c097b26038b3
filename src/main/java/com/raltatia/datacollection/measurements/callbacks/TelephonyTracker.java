/*
 * A measurement kind that is given a list of TelephonyManager instances for a task and reports its
 * readings as a map from TelephonyManager to Measurement.
 */
package com.raltatia.datacollection.measurements.callbacks;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementTask;

import java.util.List;
import java.util.Map;

public interface TelephonyTracker extends MeasurementKind {
    Map<TelephonyManager, Measurement> getReadingsByManager();

    void setTelephonyManagers(MeasurementTask task, List<TelephonyManager> list);

}
