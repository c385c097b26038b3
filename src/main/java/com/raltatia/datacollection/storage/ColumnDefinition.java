/*
 * Describes one table column by its name, Java value type and schema version.
 */
package com.raltatia.datacollection.storage;

public interface ColumnDefinition {
    String getColumnName();
    Class getColumnType();
    int getVersion();
}
