/*
 * Carries a three-state call flag that only drives routine events. toContentValues returns the
 * values unchanged, so a call state writes no columns.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class CallState implements Measurement {

    Boolean inCall;

    @Override
    public final ContentValues toContentValues(final ContentValues values) {
        return values;
    }

    @Override
    public final RoutineEvent getRoutineEvent() {
        // null gives EMPTY, true gives CALL_STARTED and false gives CALL_ENDED.
        return inCall == null ? RoutineEvent.EMPTY :
                inCall ? RoutineEvent.CALL_STARTED : RoutineEvent.CALL_ENDED;
    }
}
