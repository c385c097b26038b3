/*
 * Marker type: a DatabaseProvider that declares no members of its own.
 */
package com.raltatia.datacollection.measurements.callbacks;

import com.raltatia.datacollection.storage.DatabaseProvider;

public interface MeasurementDatabaseProvider extends DatabaseProvider {
}
