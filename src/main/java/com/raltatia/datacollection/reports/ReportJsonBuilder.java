/*
 * Turns stored measurement rows and current device details into JSON objects with an
 * "installation" object and a "reports" array. toReportJson walks a cursor from its first row to
 * its last, giving each column a JSON type based on its name and SQLite type, and writes the id
 * and time range it covered into the given UploadRecord. buildPayload builds one report from
 * ReportFields instead, next to an installation object extended with referrer, permission,
 * roaming, config and last-location keys. isColumnNamed and removeSuffix let column names that
 * carry the START or END test marker match their base field name.
 */
package com.raltatia.datacollection.reports;

import android.Manifest;
import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.cell.AggregateMeasurement;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement2.CellParameter;
import com.raltatia.datacollection.measurements.cell.DataTrafficMeasurement.DataTrafficField;
import com.raltatia.datacollection.measurements.cell.HumidityCollector;
import com.raltatia.datacollection.measurements.cell.LightSensorSource;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.PressureMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement2;
import com.raltatia.datacollection.measurements.cell.SignalMeasurement;
import com.raltatia.datacollection.measurements.cell.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo.DeviceProperty;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields.ReportProperty;
import com.raltatia.datacollection.measurements.callbacks.MeasurementDatabaseProvider;
import com.raltatia.datacollection.reports.UploadLog.UploadRecord;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportJsonBuilder
{
    /**
     * Needs a cursor with at least one row, an "_id" column and the time column chosen below,
     * because it reads the last and first rows before the loop; the uploader only calls it after
     * checking the row count. The cursor is left after its last row. A JSONException from put is
     * thrown to the caller, where the uploader catches it.
     */
    static JSONObject toReportJson(Cursor cursor, UploadRecord uploadRecord, DatabaseProvider databaseProvider) throws JSONException
    {
        JSONObject json = new JSONObject();
        JSONObject installation = buildCoreInstallation();
        JSONArray reports = new JSONArray();
        String column = AggregateMeasurement.AggregateField.TIME.name();

        if (databaseProvider instanceof MeasurementDatabaseProvider)
        {
            // A MeasurementDatabaseProvider keeps its time under TIME followed by the START
            // marker, so the range is read from that column instead of plain TIME.
            column = column.concat(MeasurementLauncher.TestMarker.START.marker);
        }

        // The last row is read first for the upper id and time, then the cursor rewinds so the
        // loop below starts at the first row.
        cursor.moveToLast();

        int lastId = cursor.getInt(cursor.getColumnIndex("_id"));
        long cursorLastTime = cursor.getLong(cursor.getColumnIndex(column));

        cursor.moveToFirst();

        int firstId = cursor.getInt(cursor.getColumnIndex("_id"));
        long cursorFirstTime = cursor.getLong(cursor.getColumnIndex(column));

        // The uploader later passes this id range to deleteRows, so it has to cover every row
        // serialized below.
        uploadRecord.firstId = firstId;
        uploadRecord.lastId = lastId;
        uploadRecord.firstTime = cursorFirstTime;
        uploadRecord.lastTime = cursorLastTime;

        // Each row becomes one JSON object keyed by column name; every named column is kept, and
        // missing values are written as JSONObject.NULL so the key is still present.
        while (! cursor.isAfterLast())
        {
            int columnCount = cursor.getColumnCount();
            JSONObject reportRow = new JSONObject();

            for (int i = 0; i < columnCount; ++i)
            {
                // A column without a name has no key to be stored under, so it is skipped.
                if (cursor.getColumnName(i) == null)
                {
                    continue;
                }

                String columnName = cursor.getColumnName(i);

                // A value counts as present only when it is not SQL NULL and also reads back as
                // non-null text.
                boolean cursorHasData = (! cursor.isNull(i)) && cursor.getString(i) != null;
                // LATITUDE and LONGITUDE are always read with getDouble, whatever type they are
                // stored as.
                boolean isDoubleValue = cursor.getColumnName(i).equals("LATITUDE") || cursor.getColumnName(i).equals("LONGITUDE");
                // Cursor.getType exists only above GINGERBREAD_MR1 (API 11 and later), so on older
                // devices this is false and integer columns go through the name list and the
                // string branch.
                boolean isIntegerValue = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER);

                if (cursorHasData)
                {
                    // Only text and float columns reach this point, or any non-coordinate column
                    // on pre-API-11 devices.
                    if (! isDoubleValue && ! isIntegerValue)
                    {
                        String tempColumnName = cursor.getColumnName(i);

                        // Columns listed here are sent as whole numbers, whatever their START/END suffix
                        if (isColumnNamed(tempColumnName, LocationMeasurement.LocationField.LOC_AGE.name()) ||
                            isColumnNamed(tempColumnName, AggregateMeasurement.AggregateField.TIME.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CDMA_LAT.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CDMA_LNG.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.CDMA_ECIO.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.CDMA_DBM.name()) ||
                            isColumnNamed(tempColumnName, ServiceStateMeasurement2.ServiceStateField.SS_STATE.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CDMA_SYS_ID.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CDMA_NET_ID.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CDMA_BSID.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CS_CDMA_ASU.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CS_CDMA_DBM.name()) ||
                            isColumnNamed(tempColumnName, CellParameter.CS_CDMA_ECIO.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.EVDO_DBM.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.EVDO_ECIO.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.EVDO_SNR.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.GSM_BIT_ERROR_RATE.name()) ||
                            isColumnNamed(tempColumnName, SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH.name()) ||
                            isColumnNamed(tempColumnName, PressureMeasurement.PressureField.PRESSURE_ACC.name()) ||
                            isColumnNamed(tempColumnName, LightSensorSource.LightSensorField.LIGHT_ACC.name()) ||
                            isColumnNamed(tempColumnName, HumidityCollector.HumidityMetric.HUMIDITY_ACC.name()) ||
                            isColumnNamed(tempColumnName, TemperatureMeasurement.TemperatureField.TEMPERATURE_ACC.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_BYTES_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_BYTES_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_BYTES_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_BYTES_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_BYTES_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_BYTES_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_BYTES_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_BYTES_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_DROPS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_PACKETS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_DROPS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_TX_PACKETS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_DROPS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_PACKETS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_DROPS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_DELTA_RX_PACKETS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_DROPS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_PACKETS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_DROPS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_TX_PACKETS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_DROPS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_PACKETS_WIFI.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_DROPS_CELL.name()) ||
                            isColumnNamed(tempColumnName, DataTrafficField.DT_TOT_RX_PACKETS_CELL.name())
                            )
                        {
                            // Matched columns are read with getLong and stored as whole numbers;
                            // for example a column named TIME followed by the END marker matches
                            // TIME here.
                            reportRow.put(columnName, cursor.getLong(i));
                        }
                        else if (
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 &&
                                        cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT
                                )
                        {
                            // Float columns are re-parsed from Float.toString so the double keeps
                            // the float's short decimal form: 0.1f becomes 0.1 instead of
                            // 0.10000000149011612.
                            float floatValue = cursor.getFloat(i);

                            reportRow.put(columnName, Double.parseDouble(Float.toString(floatValue)));
                        }
                        else
                        {
                            // Any value not caught above goes out as text, including every
                            // unlisted column on pre-API-11 devices.
                            reportRow.put(columnName, cursor.getString(i));
                        }
                    }
                    else
                    {
                        // Coordinates and integer-typed columns are read with getDouble and stored
                        // as numbers.
                        reportRow.put(columnName, cursor.getDouble(i));
                    }
                }
                else
                {
                    reportRow.put(columnName, JSONObject.NULL);
                }
            }

            reports.put(reportRow);

            // Moving past the last row makes isAfterLast true, which ends the loop.
            cursor.moveToNext();
        }

        // The installation object is built once before the loop from DeviceInfo alone and is
        // shared by every row in this payload.
        json.put("installation", installation);
        json.put("reports", reports);

        return json;
    }

    /**
     * Builds a one-element array holding a single object with each ReportProperty and its
     * ReportFields value. If a lookup throws NullPointerException or JSON rejects a value, only
     * that property is dropped and the rest of the array is still built.
     */
    private static JSONArray buildReportsArray()
    {
        JSONObject reportsRow = new JSONObject();

        for (ReportProperty property : ReportProperty.values())
        {
            try
            {
                reportsRow.put(property.name(), ReportFields.getValue(property));
            }
            catch (JSONException | NullPointerException ignored)
            {
            }
        }

        JSONArray reportsArray = new JSONArray();

        reportsArray.put(reportsRow);

        return reportsArray;
    }

    /**
     * Copies every DeviceProperty into a new object. Unlike buildInstallation it adds no referrer
     * or permission keys, and one rejected value ends the call with JSONException.
     */
    private static JSONObject buildCoreInstallation() throws JSONException
    {
        JSONObject installation = new JSONObject();

        for (DeviceProperty property : DeviceProperty.values())
        {
            installation.put(property.name(), DeviceInfo.getProperty(property));
        }

        return installation;
    }

    /**
     * Produces the same two top-level keys as toReportJson, but from current device state instead
     * of stored rows. A JSONException is swallowed, so callers always get an object back, though
     * it may lack one of the keys.
     */
    static JSONObject buildPayload()
    {
        JSONObject mock = new JSONObject();

        try
        {
            mock.put("installation", buildInstallation());
            mock.put("reports", buildReportsArray());
        }
        catch (JSONException ignored)
        {
        }

        return mock;
    }

    /**
     * Begins with every DeviceProperty, then adds one key per ReferrerKey. Each put has its own
     * try, so a rejected value skips only its own key.
     */
    private static JSONObject buildInstallation()
    {
        JSONObject installation = new JSONObject();

        for (DeviceProperty property : DeviceProperty.values())
        {
            try
            {
                installation.put(
                        property.name(), DeviceInfo.getProperty(property)
                );
            }
            catch (JSONException ignored)
            {
            }
        }

        // One parser instance serves every key in the loop, so operator names loaded for one key
        // are reused for the next.
        com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser rp = new com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser();

        for (com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.ReferrerKey field : com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.ReferrerKey.values())
        {
            try
            {
                String key = field.name();
                Object value;

                // Keys listed in the parser's utmParams are read from saved preferences under
                // their own name; a missing preference is sent as an empty string instead of being
                // left out.
                if (rp.utmParams.contains(field))
                {
                    value = SettingsStore.getPreferences().getString(field.name(), "");
                }
                else
                {
                    switch (field)
                    {
                        case PM_READ_PHONE_STATE:
                            // Permission results are stored exactly as hasPermission returns them.
                            value = rp.hasPermission(Manifest.permission.READ_PHONE_STATE);
                            break;

                        case PM_ACCESS_FINE_LOCATION:
                            value = rp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                            break;

                        case PM_ACCESS_COARSE_LOCATION:
                            value = rp.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                            break;

                        case IS_NETWORK_ROAMING:
                            // Boolean states are sent as the integers that toInteger produces.
                            value = com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.toInteger(
                                    com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.isNetworkRoaming());
                            break;

                        case IS_CORE_ENABLED:
                            value = com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.toInteger(ConfigHolder.get().config.isCoreEnabled());
                            break;

                        case IS_SPEED_CELL_ENABLED:
                            value = com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.toInteger(ConfigHolder.get().config.isSpeedCellEnabled());
                            break;

                        case IS_SPEED_WIFI_ENABLED:
                            value = com.raltatia.datacollection.measurements.deviceinfo.ReferrerParser.toInteger(ConfigHolder.get().config.isSpeedWifiEnabled());
                            break;

                        case TOS_NETWORK_NAME:
                            // Operator names are loaded lazily: updateOperatorNames runs only
                            // while the field is still null, and if it stays null the key is left
                            // out.
                            if (rp.networkName == null)
                            {
                                rp.updateOperatorNames();
                            }

                            value = rp.networkName;
                            break;

                        case TOS_NETWORK_NAME_SIM:
                            if (rp.simOperatorName == null)
                            {
                                rp.updateOperatorNames();
                            }

                            value = rp.simOperatorName;
                            break;

                        case TOS_SB_NETWORK_ID:
                            value = rp.getSimMccMnc();
                            break;

                        case TOS_LATITUDE:
                            // When getLastLocation returns null the coordinate is null, which
                            // leaves the key out of the object.
                            if (rp.getLastLocation() != null)
                            {
                                value = LocationMeasurement.getLocation().getLatitude();
                            }
                            else
                            {
                                value = null;
                            }
                            break;

                        case TOS_LONGITUDE:
                            if (rp.getLastLocation() != null)
                            {
                                value = LocationMeasurement.getLocation().getLongitude();
                            }
                            else
                            {
                                value = null;
                            }
                            break;

                        default:
                            // Any ReferrerKey without a case here gets null and is therefore
                            // omitted.
                            value = null;
                            break;
                    }
                }

                // With org.json, putting null removes the key instead of writing JSON null;
                // toReportJson writes JSONObject.NULL instead.
                installation.put(key, value);
            }
            catch (JSONException ignored)
            {
            }
        }

        return installation;
    }

    /**
     * Strips a trailing START marker, then a trailing END marker, then compares. For example,
     * LOC_AGE followed by the END marker matches LOC_AGE, and so does LOC_AGE with no marker at
     * all.
     */
    private static boolean isColumnNamed(String columnName, String name)
    {
        return removeSuffix(
                removeSuffix(columnName, MeasurementLauncher.TestMarker.START.marker), MeasurementLauncher.TestMarker.END.marker
        ).equals(name);
    }

    private static String removeSuffix(String s, String suffix)
    {
        // A string that does not end with the suffix is returned unchanged.
        if (s.endsWith(suffix))
        {
            return s.replace(suffix, "");
        }

        return s;
    }
}
