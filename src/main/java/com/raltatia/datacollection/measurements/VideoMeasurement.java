/*
 * Runs one video test alongside core, public-IP and location collectors, stores the results in the
 * video table and uploads them when allowed. start launches the collectors on a disabled copy of
 * the task, wraps the task as a MeasurementRequest and starts a video-package runner with the
 * player in dataTask. The runner's completion callback builds one VideoBundle per core reading,
 * inserts it, notifies both listener sets and may trigger an immediate upload. Subclasses can read
 * dataTask and override the measurement type.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationSampler;
import com.raltatia.datacollection.measurements.cell.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.measurements.MeasurementCallback;

import com.raltatia.datacollection.measurements.video.AbstractVideoPlayer;
import com.raltatia.datacollection.reports.ReportScheduler;
import com.raltatia.datacollection.reports.ReportUploader;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Video measurement, uses CoreMeasurement */
public class VideoMeasurement extends ListenerSupport
    implements CursorHolder, ListenerMeasurement, Measurer {

  /**
   * Static and protected, so every instance and subclass shares it; start returns early while it
   * is true, and the completion callback clears it.
   */
  protected static boolean running = false;
  private final List<MeasurementCallback> listeners = new CopyOnWriteArrayList<>();
  private CoreMeasurement collector;
  private PublicIpMeasurement connectivity;
  private LocationMeasurement locationCollector;
  /**
   * Fully qualified because this class shares its simple name with the video-package runner.
   */
  private com.raltatia.datacollection.measurements.video.VideoMeasurement testRunner;
  private VideoBundle result;
  protected AbstractVideoPlayer dataTask;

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

    // A null task or an active run makes start a no-op.
    if (task == null || (running)) {
      return;
    }

    IntensiveDataTransferReceiver.getInstance();
    IntensiveDataTransferReceiver.enableTransfer();

    // Collectors get a copy with enabled cleared; the request's own enabled flag later decides
    // whether results are saved.
    MeasurementTask copy = new MeasurementTask(task);
    copy.enabled = false;

    collector = new CoreMeasurement();

    if (AppUtils.isRoutineEligibleForJob(collector)) {
      collector.setTelephonyManagers(copy, null);
    } else {
      collector.start(copy);
    }

    connectivity = new PublicIpMeasurement();
    connectivity.start(copy);

    locationCollector = new LocationMeasurement();
    locationCollector.start(copy);
    task.timestamp = System.currentTimeMillis();

    // An existing MeasurementRequest is reused as is, keeping its config; any other task is
    // wrapped.
    MeasurementRequest request = task instanceof MeasurementRequest ?
                                 (MeasurementRequest) task :
                                 new MeasurementRequest(task);

    testRunner =
        new com.raltatia.datacollection.measurements.video.VideoMeasurement(
            dataTask,
            request.config);

    com.raltatia.datacollection.measurements.video.VideoMeasurement runner = testRunner;
    MeasurementRequest req = request;

    // Added to the runner before start, so a run that finishes inside start still reaches it.
    MeasurementCallback listener =
        new MeasurementCallback() {

          @Override
          public final void onComplete() {

            // A disabled request returns before clearing running, so nothing is saved, uploaded or
            // notified.
            if (!req.enabled) {
              return;
            }

            running = false;

            // Each core reading makes one row. A null reading skips naming and location, and
            // addMeasurement drops it, leaving a bundle of just the runner and public-IP results.
            for (Measurement collected : collector.getReadingsByManager().values()) {
              com.raltatia.datacollection.measurements.Measurement measurement = (com.raltatia.datacollection.measurements.Measurement) collected;

              if (measurement != null) {
                measurement.setName(req.name);

                LocationSampler locationResult = (LocationSampler) locationCollector.getResult();

                // Location attaches only when a last location exists and its latitude is not
                // exactly 0.
                if (LocationSampler.getLastLocation() != null
                    && LocationSampler.getLastLocation().getLatitude() != 0) {
                  measurement.putComponent(LocationSampler.class, locationResult);
                }
              }

              VideoBundle.Builder builder =
                  VideoBundle.newBuilder()
                      .addMeasurement(testRunner.getResult())
                      .addMeasurement(measurement)
                      .addMeasurement(connectivity.getResult());
              result = new VideoBundle(builder);

              VideoDatabase.getInstance();
              VideoBundle saved = result;
              // Report fields go in first, then the bundle's columns.
              ContentValues values = ReportFields.putAllValues(new ContentValues());
              new StringBuilder("Measurement class ").append(saved.getClass().getSimpleName());
              ContentValues filled = saved.toContentValues(values);
              VideoDatabase.database.insert("video", null, filled);
            }

            notifyListeners();

            // getMeasurementType is overridable, so a subclass uploads under its own type.
            if (ReportScheduler.getInstance().isSpeedOrVideoType(getMeasurementType())) {
              new ReportUploader.UploadTask(
                  getMeasurementType(),
                  VideoMeasurement.this,
                  VideoDatabase.getInstance(),
                  ReportUploader.UploadTrigger.IMMEDIATE)
                  .execute();
            }

            // ListenerSupport's listeners are notified after this class's own list.
            VideoMeasurement.super.notifyListeners();
          }
        };

    runner.listeners.add(listener);
    testRunner.start(request);
  }

  public final void notifyListeners() {
    for (MeasurementCallback listener : listeners) {
      listener.onComplete();
    }
  }

  @Override
  public final int getType() {
    // Floors at 2500: a collector type of 1000 gives 2500. start must run first, since it sets
    // collector.
    return Math.max(collector.getType(), 2500);
  }

  @Override
  public MeasurementType getMeasurementType() {
    return MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST;
  }

  @Override
  public final DatabaseProvider getStore() {
    return VideoDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "video";
  }

  @Override
  public final Cursor queryRows() {
    // Returns at most the 3000 newest rows, newest first.
    return VideoDatabase.getInstance().getDatabase().rawQuery("select * from video order by _id desc limit 3000", null);
  }

  @Override
  public final void deleteRows(int i, int i1) {
    SQLiteDatabase db = VideoDatabase.getInstance().getDatabase();
    // Removes the inclusive _id range, so (3, 7) deletes ids 3 through 7, then vacuums the table.
    DatabaseUtil.execSafely(db, "delete from video where _id >= " + i + " AND _id <= " + i1);
    DatabaseUtil.vacuum(VideoDatabase.getInstance(), "video");
  }
}
