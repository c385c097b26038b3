/*
 * Runs a core measurement as a two-phase session stored in CompositeSessionDatabase. A task in the
 * START state inserts a new row; a task in any other state measures call parameters and updates
 * the newest row with the same name. Each start registers a one-shot listener on CoreMeasurement
 * that renames the reading to the task name, writes it, and removes itself. For the task named
 * "calls" the end reading is also passed to the static callListeners when the service state is 1
 * or 2. stop flags the newest row as interrupted, and the CursorHolder methods read and delete
 * rows in the same table.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.cell.CallParameters;
import com.raltatia.datacollection.measurements.cell.CallParametersMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement2;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.CompletionListener;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CompositeSessionMeasurement
        extends ListenerSupport implements CursorHolder, ListenerMeasurement, CompletionListener {
    /**
     * Newest rows first, capped at 1500.
     */
    final String recentSessionsQuery;

    public CompositeSessionMeasurement() {
        this.recentSessionsQuery =
                "select * from composite_measurement_sessions order by _id desc limit 1500";
    }

    @Override
    public final void stop(final MeasurementTask taskInfo) {
        CompositeSessionDatabase db = CompositeSessionDatabase.getInstance();
        // Only the newest row for the task name is flagged; when none is found (-1), nothing is
        // written.
        long id = db.findIdByName(taskInfo.name);
        if (id >= 0) {
            ContentValues values = new ContentValues();
            // The column name is the enum constant's name().
            values.put(MeasurementColumns.Column.SESSION_INTERRUPTED.name(), 1);
            db.getDatabase().update(CompositeSessionDatabase.TABLE_NAME,
                    values, "_id = " + id, null);
        }
    }

    @Override
    public final Set<MeasurementSpec> getSpecs() {
        return new CoreMeasurement().getSpecs();
    }

    @Override
    public void start(final MeasurementTask taskInfo) {
        // Only tasks that carry a state are accepted, because the listener below branches on that
        // state.
        if (!taskInfo.hasState) {
            throw new IllegalArgumentException(
                    "Session MeasurementInstruction required, but you have me a non-session " +
                            "measurement");
        }

        final CoreMeasurement measurement = new CoreMeasurement();
        // The same task object is passed to the core measurement and read again in the listener,
        // so changes made to it during start are visible there.
        taskInfo.enabled = false;
        measurement.start(taskInfo);

        // capture the data from core measurement and write back
        CoreMeasurement.addListener(new MeasurementListener() {
            @Override
            public final void onMeasurements(List<Measurement> measurements) {

            }

            @Override
            public void onMeasurement(Measurement measurement) {
                ((com.raltatia.datacollection.measurements.Measurement) measurement).setName(taskInfo.name);
                if (taskInfo.state == MeasurementLauncher.TestMarker.START) {
                    // Called for its side effect of opening the static database field that the
                    // insert below uses.
                    CompositeSessionDatabase.getInstance();
                    com.raltatia.datacollection.measurements.Measurement session = (com.raltatia.datacollection.measurements.Measurement) measurement;
                    if (session != null) {
                        // Report fields are put first, then the reading's START-phase values,
                        // which overwrite any shared key.
                        ContentValues values = session.toContentValues(
                                ReportFields.putAllValues(new ContentValues()),
                                MeasurementLauncher.TestMarker.START);
                        CompositeSessionDatabase.database.insert(
                                CompositeSessionDatabase.TABLE_NAME, null, values);
                    }
                } else {
                    CallParametersMeasurement parametersMeasurement = new
                            CallParametersMeasurement();

                    // The call parameters result is read right after start and handed to
                    // updateSession.
                    parametersMeasurement.start(taskInfo);

                    CallParameters callParameters
                            = (CallParameters) parametersMeasurement.getResult();

                    // this does the actual job of writing call parameters the db
                    CompositeSessionDatabase.getInstance().updateSession(
                            (com.raltatia.datacollection.measurements.Measurement) measurement, callParameters);

                    // The extra forwarding happens only for a task named exactly "calls".
                    if (taskInfo.name.equals("calls")) {
                        ServiceStateMeasurement2 serviceStateMeasurement2 =
                                (ServiceStateMeasurement2)
                                        ((com.raltatia.datacollection.measurements.Measurement) measurement).getComponent(
                                                ServiceStateMeasurement2.class);
                        try {
                            // If the reading has no ServiceStateMeasurement2 component, or the
                            // value is missing, a NullPointerException skips the forwarding.
                            int ssState = (int) serviceStateMeasurement2.getServiceStateValue(
                                    ServiceStateMeasurement2.ServiceStateField.SS_STATE);
                            // Readings with any other service state value are not forwarded.
                            if (ssState == 1 || ssState == 2) {
                                for (MeasurementListener listener : callListeners) {
                                    listener.onMeasurement((com.raltatia.datacollection.measurements.Measurement) measurement);
                                }
                            }
                        } catch (NullPointerException e) {
                            // no service state reading available
                        }
                    }

                    // Listeners of this measurement are notified only after the end-phase update,
                    // never in the START branch.
                    CompositeSessionMeasurement.this.notifyListeners();
                }
                // Runs in both branches, after the write.
                CoreMeasurement.removeListener(this);
            }
        });

    }

    @Override
    public final int getType() {
        return new CoreMeasurement().getType();
    }

    @Override
    public final Measurement getResult() {
        // Results reach callers only through the database, never through this method.
        return null;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType() {
        return MeasurementLauncher.MeasurementType.CORE_SESSION;
    }

    @Override
    public final DatabaseProvider getStore() {
        return CompositeSessionDatabase.getInstance();
    }

    @Override
    public final String getTableName() {
        return CompositeSessionDatabase.TABLE_NAME;
    }

    @Override
    public final Cursor queryRows() {
        SQLiteDatabase database = CompositeSessionDatabase
                .getInstance().getDatabase();

        return database.rawQuery(recentSessionsQuery, null);
    }

    @Override
    public final void deleteRows(final int from, final int to) {
        final SQLiteDatabase sqLiteDatabase = CompositeSessionDatabase.getInstance().getDatabase();
        // The range is inclusive: from=5, to=8 deletes ids 5, 6, 7 and 8; from greater than to
        // deletes nothing.
        String condition = "_id" + ">=" + from + " AND " + "_id" + "<=" + to;
        String query = "delete from " + CompositeSessionDatabase.TABLE_NAME +
                        " where " + condition;
        DatabaseUtil.execSafely(sqLiteDatabase, query);
    }

    /**
     * Static and shared by every instance; a CopyOnWriteArraySet keeps each listener once and lets
     * the loop above iterate while listeners are added or removed.
     */
    static final Set<MeasurementListener> callListeners = new CopyOnWriteArraySet<>();
}
