/*
 * Combines the video-test result, the core measurement and the public-IP result of one run into a
 * single row for the video table. Results enter through Builder, at most one per concrete class.
 * Both toContentValues variants write the name, then let every member add its own columns to the
 * same ContentValues. The static helpers build column definitions and upgrade statements from the
 * composite, video-test and public-IP column groups, and VideoDatabase uses both when creating and
 * upgrading the table.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher.TestMarker;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.measurements.cell.PublicIpColumns;
import com.raltatia.datacollection.measurements.video.VideoTestColumns;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.DatabaseUtil.DatabaseConfig;

import java.util.HashMap;
import java.util.List;

/**
 * This class represents a bundle of results coming from several individual task.
 */
public class VideoBundle
    implements Measurement, ResultProvider {

  private String name = "";
  /**
   * Keyed by runtime class, so a second result of the same class replaces the first; HashMap gives
   * no iteration order.
   */
  private final HashMap<Class, Measurement> measurements;

  VideoBundle(Builder builder) {
    // Overwrites the empty default, so name is whatever the builder held, which is null if it was
    // never set.
    name = builder.name;
    measurements = builder.measurements;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public final ContentValues toContentValues(ContentValues out) {
    new StringBuilder("putContentValues() called with: contentValues = [").append(out).append("]");
    out.put("name", name);

    for (Measurement measurement : measurements.values()) {
      measurement.toContentValues(out);
    }
    return out;
  }

  @Override
  public final ContentValues toContentValues(ContentValues out, TestMarker marker) {
    out.put("name", name);

    // Members must implement ResultProvider, or this cast throws ClassCastException.
    for (Measurement measurement : measurements.values()) {
      ((ResultProvider) measurement).toContentValues(out, marker);
    }
    return out;
  }

  @Override
  public final RoutineEvent getRoutineEvent() {
    return RoutineEvent.EMPTY;
  }

  public static List<String> buildUpgradeStatements(int newVersion, int oldVersion, String table,
      DatabaseConfig locations) {
    List<String> statements =
        CompositeMeasurement.getUpgradeStatements(newVersion, oldVersion, table, locations);
    statements.addAll(VideoTestColumns.getUpgradeStatements(newVersion, oldVersion, table, locations));
    statements.addAll(PublicIpColumns.getUpgradeStatements(newVersion, oldVersion, table, locations));
    return statements;
  }

  public static String getColumnList(DatabaseConfig omitLocationSuffixes) {
    return CompositeMeasurement.getColumnDefinitions(omitLocationSuffixes)
        + ","
        + VideoTestColumns.getColumnDefinitions(omitLocationSuffixes)
        + ","
        + PublicIpColumns.getColumnDefinitions(omitLocationSuffixes);
  }

  static class Builder {

    String name;
    final HashMap<Class, Measurement> measurements = new HashMap<>();

    final Builder addMeasurement(Measurement measurement) {
      // Null results are skipped, so a missing result adds no entry.
      if (measurement != null) {
        measurements.put(measurement.getClass(), measurement);
      }
      return this;
    }
  }
}
