/*
 * Schema for the throughput table built from the ThroughputColumn enum. createTableStatements
 * writes one full CREATE TABLE statement when the target version is below 3012000 and otherwise
 * delegates to DatabaseUtil.buildAlterStatements; createColumnDefinitions builds the column list
 * with whatever config the caller passes.
 */
package com.raltatia.datacollection.measurements.schema;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ThroughputSchema
{
    public static List<String> createTableStatements(int oldVersion, int newVersion, String str, DatabaseUtil.DatabaseConfig databaseConfig)
    {
        // Below this version the table is created in full, without session suffixes
        if(newVersion< 3012000) {
            DatabaseUtil.DatabaseConfig noSuffixConfig = DatabaseUtil.DatabaseConfig.NO_SESSION_SUFFIXES;
            List<String> statements = new ArrayList();
            // The statement has the form CREATE TABLE name (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,<columns> ), with columns built from the NO_SESSION_SUFFIXES config
            // rather than the caller's databaseConfig.
            statements.add("CREATE TABLE " + str + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + DatabaseUtil.buildColumnDefinitions(ThroughputColumn.values(), noSuffixConfig) + " )");
            return statements;
        }

        // From version 3012000 on, the caller's config and both versions are passed through
        // unchanged.
        return DatabaseUtil.buildAlterStatements(oldVersion, newVersion, str, ThroughputColumn.values(), databaseConfig);
    }

    public static String createColumnDefinitions(DatabaseUtil.DatabaseConfig databaseConfig)
    {
        return DatabaseUtil.buildColumnDefinitions(ThroughputColumn.values(), databaseConfig);
    }
    public enum ThroughputColumn implements ColumnDefinition
    {
        TIME(Long.class),
        NETWORK_CONNECTION_TYPE(String.class),
        DIRECTION(String.class),
        MIN(Long.class),
        MAX(Long.class),
        TOTAL(Long.class);

        final Class type;
        final int minVersion;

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
            return this.minVersion;
        }

        private ThroughputColumn(Class type) {
            this.type = type;
            // All six columns share minimum version 3012000, the same threshold
            // createTableStatements tests.
            this.minVersion = 3012000;
        }
    }
}
