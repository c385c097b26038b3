package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

/**
 * The cell information of the live signal feed: the serving cell's parameters as the reading, and
 * the cells around, handed to the cell scan listeners and stored when the task is enabled.
 */
public class CellInfoMeasurement extends ListenerSupport implements Measurer {

    private transient CellInfoMeasurement2 reading;

    @Override
    public void start(MeasurementTask task) {
        MeasurementTask scanTask = task == null ? MeasurementTask.getEmpty() : new MeasurementTask(task);
        new CellScanMeasurement().start(scanTask);
        CellLocationMeasurement servingCell = new CellLocationMeasurement();
        servingCell.start(task);
        reading = (CellInfoMeasurement2) servingCell.getResult();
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
