/*
 * Reports whether intensive data transfer is currently on, as a scheduler routine event for the
 * measurement framework. The answer comes from the static transfer flag of
 * IntensiveDataTransferReceiver and maps to exactly one of two events, INTENSIVE_DATA_TRANSFER_ON
 * or INTENSIVE_DATA_TRANSFER_OFF.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class DataTransferStatusProvider implements Measurement, ResultProvider
{
    @Override
    public final ContentValues toContentValues(ContentValues contentValues)
    {
        return null;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent()
    {
        // The instance returned here is discarded; the state itself is read through the static
        // isTransferOn call below.
        IntensiveDataTransferReceiver.getInstance();
        return IntensiveDataTransferReceiver.isTransferOn() ? EventScheduler.RoutineEvent.INTENSIVE_DATA_TRANSFER_ON : EventScheduler.RoutineEvent.INTENSIVE_DATA_TRANSFER_OFF;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, MeasurementLauncher.TestMarker testMarker)
    {
        return null;
    }

}
