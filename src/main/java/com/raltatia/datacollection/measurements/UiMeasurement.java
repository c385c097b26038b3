/*
 * Builds a composite of cell and Wi-Fi readings and pushes it to listeners. All state is static,
 * so every instance shares the same measurers, composite and task. start records the task, starts
 * each measurer and posts one refresh through a Handler after the largest measurer delay. That
 * refresh builds the composite from the measurers that have results, then notifies the static
 * listeners and the ListenerSupport listeners of the most recently started instance.
 */
package com.raltatia.datacollection.measurements;

import android.os.Handler;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.cell.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.cell.CellScanMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.cell.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiBssidMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.MeasurementSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiMeasurement extends ListenerSupport
        implements ListenerMeasurement, Measurer {

    private static final Measurer[] measurements = {
            new SignalStrengthMeasurement(),
            new CellLocationMeasurement(),
            new WifiBssidMeasurement(),
            new WifiConnectedMeasurement(),
            new ServiceStateMeasurement(),
            new CellInfoMeasurement()
    };

    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, so that
     * thread must have a Looper.
     */
    private static final Handler handler = new Handler();
    /**
     * Static initializers run in order, so measurements is already filled when getMaxDelay runs
     * here. The value is computed once when the class loads.
     */
    private static final long refreshDelay = getMaxDelay();

    /**
     * A one-shot task: it runs once for each postDelayed call in start and does not reschedule
     * itself.
     */
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            final MeasurementTask conf = currentConfig;
            if (conf == null)
                throw new IllegalStateException("Was perform not called?");

            final Measurement.MeasurementBuilder builder = Measurement.builder();

            for (final Measurer m : measurements) {
                if (m.getResult() != null)
                    builder.addComponent(m.getResult());
            }
            builder.name = conf.name;
            aggregate = builder.build();

            notifyListeners2();
            // start sets instance before posting this task, so it is non-null here.
            instance.notifyListeners();
        }
    };

    private static Measurement aggregate;
    private static MeasurementTask currentConfig;
    /**
     * The most recently started instance; only its ListenerSupport listeners hear later refreshes.
     */
    private static UiMeasurement instance;
    static final Set<MeasurementListener> listeners =
            new CopyOnWriteArraySet<MeasurementListener>();

    @Override
    public void start(final MeasurementTask config) {
        currentConfig = config;
        for (final Measurer m : measurements) {
            m.start(config);
        }

        instance = this;
        handler.postDelayed(refreshTask, refreshDelay);
    }

    @Override
    public final com.raltatia.datacollection.measurements.callbacks.Measurement getResult() {
        // Each read also notifies ListenerSupport listeners before returning; aggregate is null
        // until the first refresh.
        notifyListeners();
        return aggregate;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.UI;
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        final HashSet<MeasurementSpec> permissionKeys = new HashSet<MeasurementSpec>();

        for (final Measurer m : measurements)
            if (m instanceof ListenerMeasurement) {
                permissionKeys
                        .addAll(((ListenerMeasurement) m).getSpecs());
            }

        Integer.valueOf(permissionKeys.size());

        return permissionKeys;
    }

    @Override
    public final int getType() {
        return getMaxDelay();
    }

    /**
     * Returns the largest measurer type value; for example, 1000 and 5000 give 5000, which start
     * uses as the refresh delay in milliseconds.
     */
    private static int getMaxDelay() {

        int max = -1;

        for (final Measurer m : measurements)
            max = Math.max(max, m.getType());

        return max;
    }

    private static void notifyListeners2() {
        for (final MeasurementListener l : listeners)
            l.onMeasurement(aggregate);
    }

    public static void addListener(final MeasurementListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
        // Listeners are also registered with CellScanMeasurement, and removeListener undoes both
        // registrations.
        CellScanMeasurement.addListener(l);
    }

    public static void removeListener(final MeasurementListener l) {
        listeners.remove(l);
        CellScanMeasurement.removeListener(l);
    }
}
