/*
 * Runs a scan of surrounding cells and hands the results on. start picks an operator code and
 * refills a static list with one CellInfoSource per reported cell. It then informs the static cell
 * listeners and, only for an enabled task, also notifies the ListenerSupport listeners and saves
 * the list through MeasurementDatabase. The list and the TelephonyManager are static, so all
 * instances and calls share them and each start replaces them.
 */
package com.raltatia.datacollection.measurements.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;
import com.raltatia.datacollection.measurements.callbacks.ScanSource;
import com.raltatia.datacollection.permissions.FeatureGate;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class CellScanMeasurement
        extends ListenerSupport
        implements ScanSource {

    /**
     * Replaced by a new list at each start; cell listeners receive this list object itself.
     */
    private static List<Measurement> cells;
    private static TelephonyManager telephonyManager;
    /**
     * Copy-on-write set: duplicate listeners are ignored and notification iterates a snapshot, so
     * a listener may add or remove listeners during its callback.
     */
    static final Set<MeasurementListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void start(final MeasurementTask task) {
        telephonyManager = (TelephonyManager) DataCollectionApp.context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Use the network operator when it has at least 4 characters, else the SIM operator.
        String networkOperator = telephonyManager.getNetworkOperator();
        String simOperator = telephonyManager.getSimOperator();
        // For example, a network operator of length 3 falls back to the SIM operator, while a
        // five-character code is used as it is.
        String currentOperator = simOperator;

        if (networkOperator.length() >= 4) {
            currentOperator = networkOperator;
        }

        cells = new CopyOnWriteArrayList<>();

        if (FeatureGate.getInstance().isCellLocationAllowed()) {
            try {
                // If a SecurityException is thrown partway through, the cells already added stay
                // in the list.
                addCells(task, currentOperator);
            } catch (SecurityException ignored) {}
        }
        // Cell listeners are notified before the enabled check, so they hear about scans from
        // disabled tasks too.
        notifyCellListeners();

        if (!task.enabled) {
            return;
        }

        MeasurementDatabase database = MeasurementDatabase.getInstance();
        notifyListeners();
        database.saveCellScans(cells);
    }

    private static void addCells(MeasurementTask task, String currentOperator) {
        // Below Android M the neighboring-cell API is used, otherwise getAllCellInfo; a null list
        // from either adds no cells.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<NeighboringCellInfo> neighboringCellInfos = telephonyManager.getNeighboringCellInfo();
            if (neighboringCellInfos == null) {
                return;
            }
            for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfos) {
                cells.add(new CellInfoSource(task, neighboringCellInfo, currentOperator));
            }
        } else {
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos == null) {
                return;
            }
            for (CellInfo cellInfo : cellInfos) {
                cells.add(new CellInfoSource(task, cellInfo, currentOperator));
            }
        }
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CELL_SCAN;
    }

    private static void notifyCellListeners() {
        for (final MeasurementListener listener : listeners) {
            listener.onMeasurements(cells);
        }
    }

    public static void addListener(MeasurementListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(MeasurementListener listener) {
        listeners.remove(listener);
    }
}
