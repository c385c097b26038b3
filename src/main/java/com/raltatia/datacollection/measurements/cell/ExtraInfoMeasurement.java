/*
 * Carries the name of the task that produced a report and the report time, and writes them as two
 * columns through ColumnResult, which supplies the column loop and the empty routine event. The
 * enum gives the column names and types, and the static builders give the create and upgrade SQL
 * for the same two columns.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * The report's own columns: the task that took it and when.
 */
public class ExtraInfoMeasurement extends ColumnResult {

    private final String taskName;
    /**
     * Written boxed as a Long under REPORT_TIME.
     */
    private final long reportTime;

    public ExtraInfoMeasurement(String taskName, long reportTime) {
        this.taskName = taskName;
        this.reportTime = reportTime;
    }

    public enum ExtraInfoField implements ColumnDefinition {
        REPORT_TASK_NAME(String.class),
        REPORT_TIME(Long.class);

        final Class valueType;

        ExtraInfoField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    Object getFieldValue(ExtraInfoField field) {
        // Any field other than REPORT_TASK_NAME yields the time, boxed to Long to match the
        // REPORT_TIME column type.
        return field == ExtraInfoField.REPORT_TASK_NAME ? taskName : (Object) reportTime;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return ExtraInfoField.values();
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return getFieldValue((ExtraInfoField) column);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ExtraInfoField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(ExtraInfoField.values(), config);
    }
}
