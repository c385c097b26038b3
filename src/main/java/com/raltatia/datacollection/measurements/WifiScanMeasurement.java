/*
 * Runs a core measurement and a Wi-Fi scan on one task and stores the scans in the wifi_scan table
 * of the measurement database. start creates the CoreMeasurement collector, links its completion
 * to this object's listeners, and then starts the cell-package scan singleton with the same task.
 * Results and type come from the collector, so start must run before getResult or getType. Reads
 * join wifi_scan to recent composite rows by TIME, and deletes remove an id range and then vacuum.
 */
package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.ScanSource;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.Set;

public class WifiScanMeasurement extends ListenerSupport
    implements CursorHolder, ListenerMeasurement, ScanSource, Measurer {

  /**
   * Only the 3000 composite rows with the highest _id are matched, so older scans without a
   * matching TIME drop out.
   */
  private final String query = "select * from (select * from composite_measurements order by _id desc limit 3000) aaa"
      + " inner join wifi_scan bbb " +
      " on aaa.TIME = bbb.TIME ";

  private CoreMeasurement collector;
  private com.raltatia.datacollection.measurements.cell.WifiScanMeasurement locationTask;

  @Override
  public final Set<MeasurementSpec> getSpecs() {
    // A fresh CoreMeasurement is built here, so specs are available before start sets collector.
    return new CoreMeasurement().getSpecs();
  }

  @Override
  public final Measurement getResult() {
    return collector.getResult();
  }

  @Override
  public void start(MeasurementTask task) {
    // This is set before either start call, so both sub-measurements read the same timestamp from
    // the shared task.
    task.timestamp = System.currentTimeMillis();
    collector = new CoreMeasurement();
    collector.start(task);

    collector.addListener2(new MeasurementCallback() {
      @Override
      public final void onComplete() {
        WifiScanMeasurement.this.notifyListeners();
      }
    });

    locationTask = com.raltatia.datacollection.measurements.cell.WifiScanMeasurement.getInstance();

    Long.valueOf(task.timestamp);
    locationTask.start(task);
  }

  @Override
  public final int getType() {
    // Floors the type at 1000: a collector type of 5 gives 1000, and 1200 stays 1200.
    return Math.max(collector.getType(), 1000);
  }

  @Override
  public final MeasurementType getMeasurementType() {
    return MeasurementType.CORE_X_WIFISCAN;
  }

  @Override
  public final DatabaseProvider getStore() {
    return MeasurementDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "wifi_scan";
  }

  @Override
  public final Cursor queryRows() {
    // Called only so that the static database field is opened before it is read.
    MeasurementDatabase.getInstance();
    return MeasurementDatabase.database.rawQuery(query, null);
  }

  @Override
  public final void deleteRows(int i, int i1) {
    MeasurementDatabase.getInstance();

    // The cursor's _id is the joined wifi_scan row's, and the join may list the rows in either
    // order, so the range runs from the lower bound to the higher, both inclusive.
    MeasurementDatabase.database.delete("wifi_scan", "_id>=? AND _id<=?",
        new String[] {String.valueOf(Math.min(i, i1)), String.valueOf(Math.max(i, i1))});
    DatabaseUtil.vacuum(MeasurementDatabase.getInstance(), "wifi_scan");
  }
}
