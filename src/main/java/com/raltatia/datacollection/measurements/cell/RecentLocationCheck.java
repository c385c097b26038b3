/*
 * Runs the recent-location check: start creates a RecentLocationCheck2, and getResult notifies
 * listeners and returns it. The actual location test is left to that object.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

public class RecentLocationCheck extends ListenerSupport implements Measurer {

    private RecentLocationCheck2 check;

    public RecentLocationCheck() {
    }

    /**
     * Returns null, after notifying, if start has not run yet; each start replaces the earlier
     * object.
     */
    @Override
    public final Measurement getResult() {
        notifyListeners();
        return check;
    }

    @Override
    public void start(MeasurementTask instruction) {
        check = new RecentLocationCheck2();
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }
}
