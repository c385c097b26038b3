/*
 * Describes the report-level columns stored with measurements and supplies their current values.
 * The ReportProperty constants are handed to DatabaseUtil, which builds the full column list and
 * the alter statements for a version range. putAllValues writes one value per constant into a
 * ContentValues row, using getValue. Values come from literals, Build, the package manager and the
 * shared config holder.
 */
package com.raltatia.datacollection.measurements.deviceinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

public class ReportFields {

    /**
     * Builds the column definitions for every ReportProperty constant under the given database
     * config.
     */
    public static String getProperty(DatabaseUtil.DatabaseConfig databaseConfig) {
        return DatabaseUtil.buildColumnDefinitions(ReportProperty.values(), databaseConfig);
    }

    /**
     * Passes the version range together with every constant; each constant carries its own
     * getVersion.
     */
    public static List<String> getPropertyList(int versionMin, int versionMax, String delimiter,
                                               DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildAlterStatements(versionMin, versionMax, delimiter, ReportProperty.values(), config);
    }

    /**
     * Fills the given ContentValues in place and returns the same object, with one entry per
     * constant in declaration order. Null values, such as a missing version code, are handed to
     * DatabaseUtil.putValue unchanged.
     */
    public static ContentValues putAllValues(ContentValues values) {

        for (ReportProperty reportProperty : ReportProperty.values()) {
            DatabaseUtil.putValue(
                    values,
                    reportProperty.getColumnName(),
                    getValue(reportProperty)
            );
        }

        return values;
    }

    public static Object getValue(ColumnDefinition property) {
        // The cast means only ReportProperty constants may be passed; any other ColumnDefinition
        // throws ClassCastException.
        switch ((ReportProperty) property) {
            case APP_VRS_CODE:
                return "67.13";
            case DC_VRS_CODE:
                return "67.13-rc.0";
            case DB_VRS_CODE:
                return 3030000;
            case ANDROID_VRS:
                return Build.VERSION.RELEASE;
            case ANDROID_SDK:
                return Build.VERSION.SDK_INT;
            case CLIENT_VRS_CODE:
                return getVersionCode();
            case REPORT_COHORT_ID:
                return ConfigHolder.getInstance().config.getCohortId();
            case REPORT_CONFIG_REVISION:
                return ConfigHolder.getInstance().config.getConfigRevision();
            case REPORT_CONFIG_ID:
                return ConfigHolder.getInstance().config.getConfigId();
            // Reached only by constants that have no case above.
            default:
                return null;
        }
    }

    /**
     * Get the application's 'versionCode' from the package manager,
     * or null if the package is not found.
     */
    private static Integer getVersionCode() {
        Context context = DataCollectionApp.context;
        Integer versionCode = null;
        try {
            // Looks up this app's own package; the exception path leaves versionCode null.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * The column names are the constant names, and each constant's version marks the schema
     * version from which the column exists.
     */
    public enum ReportProperty implements ColumnDefinition {
        APP_VRS_CODE                (3000000, String.class),
        DC_VRS_CODE                 (3000000, String.class),
        DB_VRS_CODE                 (3003000, String.class),
        ANDROID_VRS                 (3000000, String.class),
        ANDROID_SDK                 (3000000, Integer.class),
        CLIENT_VRS_CODE             (3029000, Integer.class),
        REPORT_COHORT_ID            (3030000, String.class),
        REPORT_CONFIG_REVISION      (3030000, Integer.class),
        REPORT_CONFIG_ID            (3030000, Integer.class);

        final Class type;
        final int minVersion;

        ReportProperty(int minVersion, Class type) {
            this.type = type;
            this.minVersion = minVersion;
        }

        @Override
        public final Class getColumnType() {
            return type;
        }

        @Override
        public final int getVersion() {
            return minVersion;
        }

        @Override
        public final String getColumnName() {
            return name();
        }
    }
}
