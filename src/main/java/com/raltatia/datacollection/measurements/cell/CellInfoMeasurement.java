/*
 * Starts a cell scan and builds the live reading in start, then hands the reading out in getResult
 * after notifying listeners. start runs CellScanMeasurement on a copy of the given task, or on an
 * empty task when none is given, with enabled set to false, so the caller's task is left
 * unchanged.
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

/**
 * The cell information of the live signal feed: the serving cell's parameters as the reading, and
 * the cells around, handed to the cell scan listeners without being stored.
 */
public class CellInfoMeasurement extends ListenerSupport implements Measurer {

    /**
     * Transient, so Java serialization leaves it out; it stays null until start runs, and
     * getResult returns null before that.
     */
    private transient CellInfoMeasurement2 reading;

    @Override
    public void start(MeasurementTask task) {
        MeasurementTask scanTask = task == null ? MeasurementTask.getEmpty() : new MeasurementTask(task);
        scanTask.enabled = false;
        new CellScanMeasurement().start(scanTask);
        reading = new CellInfoMeasurement2((TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public final Measurement getResult() {
        notifyListeners();
        return reading;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CELL_SCAN;
    }
}
