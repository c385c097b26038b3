/*
 * Combines the speed-test result, the core measurement and the public-IP result of one run into a
 * single row for the speed table. Results enter through Builder, at most one per concrete class.
 * Both toContentValues variants write a name column, then let every member add its own columns to
 * the same ContentValues. The static helpers build the column definitions and the upgrade
 * statements from three column groups: composite, speed test and public IP.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher.TestMarker;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.measurements.cell.PublicIpColumns;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestResult;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.DatabaseUtil.DatabaseConfig;

import java.util.HashMap;
import java.util.List;

/** This class represents a bundle of results coming from several individual task */
public class MeasurementBundle implements Measurement, ResultProvider {
  /**
   * Keyed by each result's runtime class, so adding a second result of the same class replaces the
   * first; HashMap gives no iteration order.
   */
  private final HashMap<Class, Measurement> measurements;

  private String name;

  MeasurementBundle(Builder builder) {
    name = builder.name;
    measurements = builder.measurements;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public final ContentValues toContentValues(ContentValues out) {
    // This variant writes the literal "test" as the name instead of the name field.
    out.put("name", "test");

    for (Measurement measurement : measurements.values()) {
      measurement.toContentValues(out);
    }

    return out;
  }

  @Override
  public final ContentValues toContentValues(ContentValues out, TestMarker marker) {
    out.put("name", name);

    // Every member is cast to ResultProvider, so a member that does not implement it throws
    // ClassCastException here.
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

    statements.addAll(SpeedTestResult.getKeys(newVersion, oldVersion, table, locations));
    statements.addAll(PublicIpColumns.getUpgradeStatements(newVersion, oldVersion, table, locations));
    return statements;
  }

  public static String getColumnList(DatabaseConfig omitLocationSuffixes) {
    return CompositeMeasurement.getColumnDefinitions(omitLocationSuffixes)
        + ","
        + SpeedTestResult.toKeyString(omitLocationSuffixes)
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
