/*
 * Runs one speed test alongside core, public-IP and location collectors, stores the results and
 * may chain into a video test. start launches the collectors on a disabled copy of the task, then
 * starts a SpeedTestRunner. The runner's completion callback builds one MeasurementBundle per core
 * reading, inserts it into the speed table and triggers an immediate upload when the report
 * scheduler allows. For non-manual tasks with video enabled in config, the callback starts the
 * configured video measurement instead of notifying listeners. A static running flag turns away
 * overlapping starts unless the task is manual.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.config.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementKind;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationSampler;
import com.raltatia.datacollection.measurements.cell.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestRunner;
import com.raltatia.datacollection.measurements.MeasurementCallback;

import com.raltatia.datacollection.reports.ReportScheduler;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.network.ConnectionInfo;
import com.raltatia.datacollection.network.NetworkStateReader;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedMeasurement extends ListenerSupport
    implements CursorHolder, ListenerMeasurement, Measurer {

  /**
   * Static, so it is shared by every instance: start sets it, and the completion callback clears
   * it first thing.
   */
  private static boolean running = false;

  private CoreMeasurement collector;
  private LocationMeasurement locationCollector;
  private PublicIpMeasurement connectivityCollector;

  private SpeedTestRunner taskRunner;
  /**
   * Callbacks run by this class's own notifyListeners, separate from those held by
   * ListenerSupport; CopyOnWriteArrayList iterates a snapshot, so the list can change during
   * notification.
   */
  private final List<MeasurementCallback> listeners = new CopyOnWriteArrayList<>();
  /**
   * Holds the bundle built for the last core reading of the latest run; it is null before the
   * first completion.
   */
  private MeasurementBundle result;

  @Override
  public final Set<MeasurementSpec> getSpecs() {
    return new CoreMeasurement().getSpecs();
  }

  @Override
  public final Measurement getResult() {
    return result;
  }

  @Override
  public void start(MeasurementTask task) {
    // While a run is active, any task except one named exactly "manual" (case-sensitive) is
    // dropped; a manual task calls SpeedTestRunner.cancelAll() and starts anew.
    if (running) {
      if (!task.name.equals("manual")) {
        return;
      }
      SpeedTestRunner.cancelAll();
    }

    IntensiveDataTransferReceiver.getInstance();
    IntensiveDataTransferReceiver.enableTransfer();

    running = true;

    // Collectors get a copy with enabled cleared; the original task's enabled flag is what the
    // callback later checks before saving and uploading.
    MeasurementTask copy = new MeasurementTask(task);
    copy.enabled = false;

    collector = new CoreMeasurement();
    // When AppUtils judges the collector eligible for a job, only its telephony managers are set
    // from the copy, and the collector is not started.
    if (AppUtils.isRoutineEligibleForJob(collector)) {
      collector.setTelephonyManagers(copy, null);
    } else {
      collector.start(copy);
    }

    connectivityCollector = new PublicIpMeasurement();
    connectivityCollector.start(copy);

    locationCollector = new LocationMeasurement();
    locationCollector.start(copy);
    // Stamped after the collectors start and before the runner is built.
    task.timestamp = System.currentTimeMillis();

    taskRunner =
        new SpeedTestRunner(
            ConfigHolder.getInstance(),
            task.source,
            new ConnectionInfo(
                DataCollectionApp.context,
                new NetworkStateReader()));
    SpeedTestRunner runner = taskRunner;
    // Registered on the runner before start is called, so even a run that finishes inside start
    // reaches this callback.
    MeasurementCallback listener =
        new MeasurementCallback() {
          @Override
          public final void onComplete() {
            running = false;
            // A disabled task saves, notifies and uploads nothing, but it can still chain into the
            // video test below.
            if (task.enabled) {
              // Each core reading becomes its own row. With two readings, two rows are inserted,
              // both carrying the same speed and public-IP results, and result ends up holding the
              // second bundle.
              for (Measurement collected : collector.getReadingsByManager().values()) {
                com.raltatia.datacollection.measurements.Measurement measurement = (com.raltatia.datacollection.measurements.Measurement) collected;
                measurement.setName(task.name);
                LocationSampler locationResult = (LocationSampler) locationCollector.getResult();

                // The location result is attached only when a last location exists and its
                // latitude is not exactly 0.
                if (LocationSampler.getLastLocation() != null
                    && LocationSampler.getLastLocation().getLatitude() != 0) {

                  measurement.putComponent(LocationSampler.class, locationResult);
                }

                MeasurementBundle.Builder builder =
                    MeasurementBundle.newBuilder()
                        .addMeasurement(taskRunner.getResult())
                        .addMeasurement(measurement)
                        .addMeasurement(connectivityCollector.getResult());
                result = new MeasurementBundle(builder);
                SpeedDatabase.getInstance();
                MeasurementBundle saved = result;
                // Report fields are put first, then the bundle adds its columns on top of them.
                ContentValues values = ReportFields.putAllValues(new ContentValues());
                new StringBuilder("Measurement class ").append(saved.getClass().getSimpleName());
                ContentValues filled = saved.toContentValues(values);
                SpeedDatabase.database.insert("speed", null, filled);
              }

              notifyListeners();

              // The upload runs right away only if the report scheduler accepts CORE_X_SPEED.
              if (ReportScheduler.getInstance()
                  .isSpeedOrVideoType(MeasurementType.CORE_X_SPEED)) {

                new ReportUploader.UploadTask(
                    MeasurementType.CORE_X_SPEED,
                    SpeedMeasurement.this,
                    SpeedDatabase.getInstance(),
                    ReportUploader.UploadTrigger.IMMEDIATE)
                    .execute();
              }
            }

            // Manual tests do not chain into the video test.
            if (!task.name.equalsIgnoreCase("manual")) {
              new StringBuilder(
                  "Video onComplete() returned: "
                      + "ConfigManager.getInstance().shouldVideoTestRun(): ")
                  .append(ConfigHolder.getInstance().shouldVideoTestRun());
              if (ConfigHolder.getInstance().shouldVideoTestRun()) {
                MeasurementConfig videoMeasurementConfig = ConfigHolder.getInstance().getVideoConfig();
                String videoConfigType = videoMeasurementConfig.type;

                // Picks the first kind whose configured name equals the video config's type, so
                // the map's iteration order decides between duplicates.
                MeasurementKind nextMeasurement = null;
                for (Map.Entry<MeasurementKind, String> entry
                    : ConfigHolder.measurementNames.entrySet()) {
                  if (entry.getValue().equals(videoConfigType)) {
                    nextMeasurement = entry.getKey();
                    break;
                  }
                }
                if (nextMeasurement != null) {
                  nextMeasurement.start(
                      new MeasurementRequest(
                          nextMeasurement.getMeasurementType(),
                          true,
                          videoMeasurementConfig,
                          '\0'));
                  // Returning here skips the ListenerSupport notification, so this callback does
                  // not notify those listeners when a video run is chained.
                  return;
                }
              }
              // Reached when video is off or when no kind matches the configured type.
              SpeedMeasurement.super.notifyListeners();
            } else {
              SpeedMeasurement.super.notifyListeners();
            }
          }
        };

    runner.listeners.add(listener);
    taskRunner.start(task);
  }

  public final void notifyListeners() {
    for (MeasurementCallback listener : listeners) {
      listener.onComplete();
    }
  }

  @Override
  public final int getType() {
    // Floors the value at 20000: a collector type of 500 gives 20000, while 25000 stays 25000.
    // collector is set only in start, so start must run first.
    return Math.max(collector.getType(), 20000);
  }

  @Override
  public final MeasurementType getMeasurementType() {
    return MeasurementType.CORE_X_SPEED;
  }

  @Override
  public final DatabaseProvider getStore() {
    return SpeedDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "speed";
  }

  @Override
  public final Cursor queryRows() {
    SpeedDatabase.getInstance();
    // Returns at most the 3000 newest rows, newest first.
    return SpeedDatabase.database
        .rawQuery("select * from speed order by _id desc limit 3000", null);
  }

  @Override
  public final void deleteRows(int i, int i1) {
    SpeedDatabase.getInstance();
    // Deletes the inclusive _id range, so (5, 9) removes ids 5 through 9, then vacuums the table.
    DatabaseUtil.execSafely(SpeedDatabase.database, "delete from speed where _id>=" + i + " AND _id<=" + i1);
    DatabaseUtil.vacuum(SpeedDatabase.getInstance(), "speed");
  }
}
