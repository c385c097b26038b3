package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementConstants.MeasurementType;
import com.raltatia.datacollection.measurements.base.CollectingMeasurement;
import com.raltatia.datacollection.measurements.base.ListenerMeasurement;
import com.raltatia.datacollection.measurements.base.Measurement;
import com.raltatia.datacollection.measurements.base.Measurer;
import com.raltatia.datacollection.measurements.base.ScanSource;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.storage.DatabaseSource;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.Set;

public class WifiScanMeasurement extends ListenerSupport
    implements CollectingMeasurement, ListenerMeasurement, ScanSource, Measurer {

  /**
   * This query joins the 3000 newest composite rows to wifi_scan rows that have the same TIME.
   */
  private final String query = "select * from (select * from composite_measurements order by _id desc limit 3000) aaa"
      + " inner join wifi_scan bbb " +
      " on aaa.TIME = bbb.TIME ";

  private CoreMeasurement collector;
  private com.raltatia.datacollection.measurements.cell.WifiScanMeasurement locationTask;

  @Override
  public final Set<MeasurementSpec> getSpecs() {
    return new CoreMeasurement().getSpecs();
  }

  @Override
  public final Measurement getResult() {
    return collector.getResult();
  }

  @Override
  public void start(MeasurementTask task) {
    // The timestamp is set before either collector starts, so the core and scan records share the
    // same TIME join key.
    task.timestamp = System.currentTimeMillis();
    collector = new CoreMeasurement();
    collector.start(task);

    collector.addListener2(new MeasurementCallback() {
      @Override
      public final void onComplete() {
        // Completion follows the core collector only and does not wait for the wifi scan.
        WifiScanMeasurement.this.notifyComplete();
      }
    });

    // The scan uses a shared instance from the cell package, not a fresh object.
    locationTask = com.raltatia.datacollection.measurements.cell.WifiScanMeasurement.getInstance();

    Long.valueOf(task.timestamp);
    locationTask.start(task);
  }

  @Override
  public final int getTimeoutMs() {
    return Math.max(collector.getTimeoutMs(), 1000);
  }

  @Override
  public final MeasurementType getTestType() {
    return MeasurementType.CORE_X_WIFISCAN;
  }

  @Override
  public final DatabaseSource getDatabaseSource() {
    return MeasurementDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "wifi_scan";
  }

  @Override
  public final Cursor queryRows() {
    MeasurementDatabase.getInstance();
    return MeasurementDatabase.database.rawQuery(query, null);
  }

  @Override
  public final void deleteRows(int i, int i1) {
    MeasurementDatabase.getInstance();

    // The id bounds are ignored, and every wifi_scan row is deleted.
    DatabaseUtil.execSql(MeasurementDatabase.database, "delete from wifi_scan");
    DatabaseUtil.onRowsDeleted(MeasurementDatabase.getInstance(), "wifi_scan");
  }
}
