/*
 * Runs a core measurement for a task and, when it completes, stores one report row and may upload
 * the reports table at once. The core run gets a copy of the task so its disabled flag does not
 * touch the caller's task, whose enabled flag decides at completion whether anything is stored.
 * The stored row holds the ReportFields values plus a Report built from an ExtraInfoMeasurement
 * recorder and the core result. Listeners are notified on every completion, stored or not, and the
 * CursorHolder methods read and delete rows in the same reports table.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.cell.ExtraInfoMeasurement;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.reports.ReportScheduler;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.Set;

public class ReportMeasurement
        extends ListenerSupport implements CursorHolder, ListenerMeasurement, Measurer {
    /**
     * Newest rows first, capped at 3000.
     */
    final String recentReportsQuery;

    /**
     * Set only by start, so getResult and getType throw NullPointerException if called before
     * start.
     */
    private CoreMeasurement measurement;
    private ExtraInfoMeasurement recorder;

    public ReportMeasurement() {
        this.recentReportsQuery = "select * from reports order by _id desc limit 3000";
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        return new CoreMeasurement().getSpecs();
    }

    @Override
    public final Measurement getResult() {
        return measurement.getResult();
    }

    @Override
    public void start(final MeasurementTask taskInfo) {
        // The copy is disabled for the core run; the caller's enabled flag stays unchanged and is
        // read again in onComplete.
        final MeasurementTask coreTaskInfo = new MeasurementTask(taskInfo);
        coreTaskInfo.enabled = false;
        measurement = new CoreMeasurement();
        measurement.start(coreTaskInfo);

        // The same timestamp goes onto the caller's task and into the recorder, tying the report
        // to the task.
        taskInfo.timestamp = System.currentTimeMillis();
        recorder = new ExtraInfoMeasurement(taskInfo.name, taskInfo.timestamp);
        measurement.addListener2(new MeasurementCallback() {
            @Override
            public final void onComplete() {
                // Reads the caller's flag when the core run completes, not when it started.
                if (taskInfo.enabled) {
                    Report.ReportBuilder reportBuilder = Report.builder();
                    reportBuilder = reportBuilder.add(recorder);
                    reportBuilder = reportBuilder.add(measurement.getResult());

                    Report report = new Report(reportBuilder);
                    ReportDatabase database = ReportDatabase.getInstance();
                    // ReportFields values are put first; the report's values overwrite any key
                    // they share.
                    ContentValues contentValues = report.toContentValues(
                            ReportFields.putAllValues(new ContentValues()));
                    database.getDatabase().insert(ReportDatabase.TABLE_NAME, null, contentValues);

                    // Called before the static check below; its return value is not used.
                    ReportScheduler.getInstance();
                    // The upload starts only when this check passes for CORE_X_REPORT, and it runs
                    // with the IMMEDIATE trigger over the whole reports store.
                    if (ReportScheduler.isSpeedOrVideoType(
                            MeasurementLauncher.MeasurementType.CORE_X_REPORT)) {
                        new ReportUploader.UploadTask(
                                MeasurementLauncher.MeasurementType.CORE_X_REPORT,
                                ReportMeasurement.this,
                                ReportDatabase.getInstance(),
                                ReportUploader.UploadTrigger.IMMEDIATE
                        ).execute();
                    }
                }

                // Runs on every completion, including when the task was disabled and nothing was
                // stored.
                notifyListeners();
            }
        });
    }

    @Override
    public final int getType() {
        return measurement.getType();
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CORE_X_REPORT;
    }

    @Override
    public final DatabaseProvider getStore() {
        return ReportDatabase.getInstance();
    }

    @Override
    public final String getTableName() {
        return ReportDatabase.TABLE_NAME;
    }

    @Override
    public final Cursor queryRows() {
        SQLiteDatabase database = ReportDatabase
                .getInstance().getDatabase();

        return database.rawQuery(recentReportsQuery, null);
    }

    @Override
    public final void deleteRows(final int from, final int to) {
        final SQLiteDatabase sqLiteDatabase = ReportDatabase.getInstance().getDatabase();
        // Inclusive range: from=10, to=12 deletes ids 10, 11 and 12.
        String condition = "_id" + ">=" + from + " AND " + "_id" + "<=" + to;
        String query = "delete from " + ReportDatabase.TABLE_NAME +
                " where " + condition;
        DatabaseUtil.execSafely(sqLiteDatabase, query);
    }
}
