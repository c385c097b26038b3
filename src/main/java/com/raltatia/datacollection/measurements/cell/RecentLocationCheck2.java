/*
 * Turns the last known location into a routine event and adds no columns of its own.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;

public class RecentLocationCheck2 implements Measurement{

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        return values;
    }

    /**
     * The test runs on every call against LocationProvider's current last location, so the answer
     * can change between calls on the same object.
     */
    @Override
    public final RoutineEvent getRoutineEvent() {
        return LocationProvider.isRecentLocation(LocationProvider.getInstance().getLastLocation())
                ? RoutineEvent.HAS_RECENT_LOCATION
                : RoutineEvent.LACKS_RECENT_LOCATION;
    }
}
