package com.raltatia.datacollection.measurements.cell;

import android.app.AlarmManager;

import com.raltatia.datacollection.measurements.CompositeSessionMeasurement;
import com.raltatia.datacollection.measurements.CoreMeasurement;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.reports.ReportScheduler;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.reports.UploadLog;

/**
 * The daily check: uploads the stored core snapshots, sessions and wifi scans when the report
 * scheduler allows it (a day after the last upload of the table at most, on wifi and power before
 * that). Speed, report and video rows are uploaded right after their tests.
 */
public class DailyMeasurement extends ListenerSupport implements Measurer {

    @Override
    public void start(MeasurementTask task) {
        upload(MeasurementLauncher.MeasurementType.CORE_X_WIFISCAN, new WifiScanMeasurement());
        upload(MeasurementLauncher.MeasurementType.CORE, new CoreMeasurement());
        upload(MeasurementLauncher.MeasurementType.CORE_SESSION, new CompositeSessionMeasurement());
        notifyListeners();
    }

    private static void upload(MeasurementLauncher.MeasurementType type, CursorHolder store) {
        long lastSent = UploadLog.getLastSuccessTime(store.getTableName());
        if (ReportScheduler.getInstance().isSendAllowed(lastSent, 0L, AlarmManager.INTERVAL_DAY)) {
            new ReportUploader.UploadTask(type, store, store.getStore(), ReportUploader.UploadTrigger.DAILY).execute();
        }
    }

    @Override
    public final Measurement getResult() {
        return null;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.DAILY;
    }
}
