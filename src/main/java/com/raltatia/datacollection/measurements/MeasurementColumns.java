/*
 * Defines the NAME and SESSION_INTERRUPTED columns and renders them as a column-definition string.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.DatabaseUtil.DatabaseConfig;

public class MeasurementColumns {
  public static String getColumnNames(DatabaseConfig omitLocationSuffixes) {
    // The config only picks the column set. NO_SESSION_SUFFIXES yields NAME alone; any other value
    // yields both columns, still rendered with NO_SESSION_SUFFIXES.
    if (omitLocationSuffixes == DatabaseConfig.NO_SESSION_SUFFIXES) {
      return DatabaseUtil.buildColumnDefinitions(new ColumnDefinition[] {Column.NAME}, omitLocationSuffixes);
    } else {
      return DatabaseUtil.buildColumnDefinitions(Column.values(), DatabaseConfig.NO_SESSION_SUFFIXES);
    }
  }

  public enum Column implements ColumnDefinition {
    NAME(String.class),
    SESSION_INTERRUPTED(Boolean.class);

    final Class type;
    final int limit;

    @Override public final String getColumnName() {
      return name();
    }

    @Override public final Class getColumnType() {
      return type;
    }

    /**
     * Both constants report the same fixed version, 3000000, which is stored in limit.
     */
    @Override public final int getVersion() {
      return limit;
    }

    Column(Class type) {
      this.type = type;
      this.limit = 3000000;
    }

  }
}
