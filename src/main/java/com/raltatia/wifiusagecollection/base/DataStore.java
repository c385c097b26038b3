package com.raltatia.wifiusagecollection.base;

/**
 * Interface for a data store that saves sensor readings.
 *
 */
public interface DataStore {
}
