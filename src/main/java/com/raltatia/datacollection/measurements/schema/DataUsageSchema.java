/*
 * Column schema for the data usage table: the DataUsageColumn enum lists each column's name, Java
 * type and version, and the two static methods turn that list into a column definition string and
 * upgrade statements through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.schema;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class DataUsageSchema
{
    public static List<String> createTableStatements(int oldVersion, int newVersion, String str, DatabaseUtil.DatabaseConfig databaseConfig)
    {
        return DatabaseUtil.buildAlterStatements(oldVersion, newVersion, str, DataUsageColumn.values(), databaseConfig);
    }

    public static String createColumnDefinitions(DatabaseUtil.DatabaseConfig databaseConfig)
    {
        return DatabaseUtil.buildColumnDefinitions(DataUsageColumn.values(), databaseConfig);
    }
    /**
     * Columns carry their own versions: NETWORK_TYPE_INT, SS_STATE and SS_ROAMING report 4036 and
     * the other three 4016, so DatabaseUtil receives a version per column.
     */
    public enum DataUsageColumn implements ColumnDefinition
    {
        TIME(4016, Long.class),
        NETWORK_TYPE(4016, String.class),
        NETWORK_TYPE_INT(4036, String.class),
        SS_STATE(4036, Integer.class),
        SS_ROAMING(4036, Integer.class),
        SAMPLES(4016, Long.class);

        final Class type;
        final int version;

        @Override
        public final String getColumnName() {
            return this.name();
        }

        @Override
        public final Class getColumnType() {
            return this.type;
        }

        @Override
        public final int getVersion() {
            return this.version;
        }

        private DataUsageColumn(int version, Class type) {
            this.type = type;
            this.version = version;
        }
    }
}
