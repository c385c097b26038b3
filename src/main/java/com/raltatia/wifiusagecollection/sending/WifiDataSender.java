/*
 * Uploads stored Wi-Fi readings in one batch. provisionallySend first checks that collection is
 * enabled and that the minimum period has passed since the last post. It then records the new post
 * time and runs upload on a new thread. upload holds the database object's lock and turns each
 * unsent row into a JSON object that carries only the fields that changed from the previous row.
 * It queues each object as a multipart part through DataUploader, posts the batch, and marks rows
 * sent only when the server's result is "1". The two put helpers do the per-field
 * compare-and-write and return the value the next row is compared against.
 */
package com.raltatia.wifiusagecollection.sending;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltatia.wifiusagecollection.ResourceIds;
import com.raltatia.wifiusagecollection.SettingsStore;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;
import com.raltatia.wifiusagecollection.DebugLog;
import com.raltatia.wifiusagecollection.measurement.DeviceInfoMeasurement;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONStringer;

public class WifiDataSender {
    private final static String TAG = WifiDataSender.class.getSimpleName();
    private static int counter = 0;

    public static void provisionallySend(final Context context) {
        DebugLog.info(TAG, "provisionallySendData");
        // Checked before the timer, so a disabled collector neither posts nor moves the last post
        // time forward.
        if (!SettingsStore.isDataCollectionEnabled(context)) {
            DebugLog.info(TAG, "Data collection disabled, not sending.");
            return;
        }

        final long lastPostTime = SettingsStore.getLastPostTime(context);
        long nowTime = System.currentTimeMillis();

        int minPeriod = context.getResources().
                getInteger(ResourceIds.IntegerIds.minimum_wifiusage_post_period);
        DebugLog.info(TAG, "provisionallySendData min period: " + minPeriod);
        // The gap is measured in milliseconds, so minPeriod is read as milliseconds. For example,
        // with the last post at 1,000,000, now at 1,500,000 and minPeriod 600,000, the gap of
        // 500,000 is below 600,000, so nothing is sent.
        if (System.currentTimeMillis() - lastPostTime >= minPeriod) {
            // Stored before the upload thread starts, so a second call within the period is
            // refused even while this upload is still running or if it later fails.
            SettingsStore.setLastPostTime(context, nowTime);
            DebugLog.info(TAG, "provisionallySendData sufficient time elapsed");

            // upload does blocking network work through DataUploader, which is why it runs on a
            // separate thread rather than the caller's.
            new Thread(new Runnable() {
                /* RUNNING IN THE WORKER THREAD */
                @Override
                public void run() {
                    upload(context);
                }
            }).start();
        }
        else {
            DebugLog.info(TAG, "provisionallySendData not enough time elapsed");
        }
    }

    /**
     * Uploads the unsent readings stored in the database.
     *
     * @param context the context used to reach the database and device info
     * @return the number of readings sent, or 0 if there were none or the upload failed.
     */
    public static int upload(Context context){
        DebugLog.info(TAG, "Attempting to upload");

        WifiUsageDatabase db = WifiUsageDatabase.getInstance(context);
        // Callers that get the same database object run one at a time, so two uploads cannot read
        // the same unsent rows and post them twice.
        synchronized (db) {
            db.open();

            // Holds the largest first-column value among the rows added to the batch. It stays -1
            // until a row is read.
            int maxUnsentId = -1;
            int count = 0;

            Cursor c = db.queryUnsentReadings();

            DataUploader poster = new DataUploader();
            try {
                // PostLimitException is never thrown by prepare()
                if (false) {
                    throw (DataUploader.PostLimitException) null;
                }
                poster.prepare("https://api.uploads.example/sigmaps/save_wifi3.php");
            } catch (DataUploader.PostLimitException e1) {

                Log.e(TAG, "PostLimitException");
                return 0;
            }

            // Each tracked value is what the previous row wrote for that field. These starting
            // values are what the first row is compared against, so the first row writes every
            // field whose value differs from them.
            String timeStamp = "akgjsflkagelwhfg";
            String connType = "akgjsflkagelwhfg";
            String ssid = "akgjsflkagelwhfg";
            String bssid = "akgjsflkagelwhfg";
            String capabilities = "akgjsflkagelwhfg";
            String level = "akgjsflkagelwhfg";
            String freq = "akgjsflkagelwhfg";
            double lat = 999.999999;
            double lng = 999.999999;
            String my_alt = "akgjsflkagelwhfg";
            String loc_src = "akgjsflkagelwhfg";
            String loc_acc = "akgjsflkagelwhfg";
            String loc_age = "akgjsflkagelwhfg";
            String loc_spd = "akgjsflkagelwhfg";
            String bg_scan = "akgjsflkagelwhfg";
            double latWiFi = 999.999999;
            double lngWiFi = 999.999999;
            String accWiFi = "akgjsflkagelwhfg";
            String cnct = "akgjsflkagelwhfg";
            String ip_a = "akgjsflkagelwhfg";
            String link_spd = "akgjsflkagelwhfg";
            String mac_a = "akgjsflkagelwhfg";
            String net_id = "akgjsflkagelwhfg";
            String rssi = "akgjsflkagelwhfg";
            String ping = "akgjsflkagelwhfg";
            String model = "akgjsflkagelwhfg";
            String runspeed = "akgjsflkagelwhfg";
            String dev_id = "akgjsflkagelwhfg";
            String pnr = "akgjsflkagelwhfg";
            String vcn = "akgjsflkagelwhfg";
            String vrs = "akgjsflkagelwhfg";
            String turbo = "akgjsflkagelwhfg";
            String ip_r = "akgjsflkagelwhfg";
            String net_id_s = "akgjsflkagelwhfg";
            String nr_obs = "akgjsflkagelwhfg";
            String chnls = "akgjsflkagelwhfg";
            String via_cnctn = "akgjsflkagelwhfg";
            String redirects = "akgjsflkagelwhfg";

            try {
                if (c.moveToFirst()) {
                    do {
                        count++;

                        JSONStringer row = new JSONStringer();

                        row.object();

                        // Timestamp and connection type
                        timeStamp = putStringColumn("tim", timeStamp, row, c, "timest");
                        connType = putStringColumn("netconn_ty", connType, row, c, "conn_type");

                        // SSID
                        String thisSSID = c.getString(c.getColumnIndex("ssid"));
                        // A null SSID counts as empty, so a null after an empty SSID writes
                        // nothing.
                        if (thisSSID == null)
                            thisSSID = "";

                        // Only a changed SSID is written, with double quotes removed. ssid keeps
                        // the unstripped value, so the putStringColumn call on the same column
                        // below finds no change.
                        if (!thisSSID.equals(ssid)) {
                            ssid = thisSSID;
                            try {
                                row.key("ssid").value(thisSSID.replace("\"", ""));
                            } catch (JSONException e) {
                                Log.e("Std", "Problem", e);
                            }
                        }

                        ssid = putStringColumn("ssid", ssid, row, c, "ssid");
                        bssid = putStringColumn("bssid", bssid, row, c, "bssid");
                        capabilities = putStringColumn("capa", capabilities, row, c, "capa");
                        level = putStringColumn("level", level, row, c, "level");
                        freq = putStringColumn("freq", freq, row, c, "freq");
                        lat = putDoubleColumn("lat", lat, row, c, "my_lat");
                        lng = putDoubleColumn("lng", lng, row, c, "my_lng");
                        my_alt = putStringColumn("loc_alt", my_alt, row, c, "my_alt");
                        loc_src = putStringColumn("loc_src", loc_src, row, c, "loc_src");
                        loc_acc = putStringColumn("loc_acc", loc_acc, row, c, "loc_acc");
                        loc_age = putStringColumn("loc_age", loc_age, row, c, "loc_age");
                        loc_spd = putStringColumn("loc_spe", loc_spd, row, c, "loc_spd");
                        bg_scan = putStringColumn("bg_scan", bg_scan, row, c, "bg_scan");
                        latWiFi = putDoubleColumn("wifi_lat", latWiFi, row, c, "wifi_lat");
                        lngWiFi = putDoubleColumn("wifi_lng", lngWiFi, row, c, "wifi_lng");
                        accWiFi = putStringColumn("wifi_acc", accWiFi, row, c, "wifi_acc");
                        cnct = putStringColumn("cnctd", cnct, row, c, "cnctd");
                        ip_a = putStringColumn("ip_addr", ip_a, row, c, "ip_addr");
                        link_spd = putStringColumn("link_sp", link_spd, row, c, "link_spd");
                        mac_a = putStringColumn("mac_addr", mac_a, row, c, "mac_addr");
                        net_id = putStringColumn("netw_id", net_id, row, c, "net_id");
                        rssi = putStringColumn("wifi_rssi", rssi, row, c, "rssi");
                        ping = putStringColumn("ping", ping, row, c, "ping");
                        model = putStringColumn("dev_modl", model, row, c, "model");
                        runspeed = putStringColumn("runspeed", runspeed, row, c, "runspeed");
                        turbo = putStringColumn("turbo", turbo, row, c, "turbo");

                        // Device ID
                        if (!DeviceInfoMeasurement.getDeviceId(context).equals(dev_id)) {
                            row.key("dev_id").value(DeviceInfoMeasurement.getDeviceId(context));
                            dev_id = DeviceInfoMeasurement.getDeviceId(context);
                        }

                        pnr = putStringColumn("pnr", pnr, row, c, "pnr");
                        vcn = putStringColumn("vcn", vcn, row, c, "vcn");
                        vrs = putStringColumn("app_vrs_cde", vrs, row, c, "vrs_cde");
                        ip_r = putStringColumn("ip_addr", ip_r, row, c, "ip_rem");
                        net_id_s = putStringColumn("netw_id_sim", net_id_s, row, c, "net_id_sim");
                        nr_obs = putStringColumn("nr_obs", nr_obs, row, c, "nr_obs");
                        chnls = putStringColumn("dist_chan", chnls, row, c, "chnls");


                        // A constant "-1" under the same rule: the first row writes via_cnctn, and
                        // every later row in the batch sees no change and omits it.
                        if (!(-1 + "").equals(via_cnctn)) {
                            row.key("via_cnctn").value(-1 + "");
                            via_cnctn = -1 + "";
                        }

                        redirects = putStringColumn("redirects", redirects, row, c, "redirects");

                        row.endObject();
                        // Each row goes out as its own row[] part of the single POST.
                        poster.addRow(row.toString());

                        // Column 0 of the unsent-readings query supplies the ID compared here.
                        maxUnsentId = Math.max(c.getInt(0), maxUnsentId);


                    } while (c.moveToNext());

                    // The cursor and database are closed before the network call, so they are not
                    // open while waiting on the server. The lock is still held during the wait.
                    c.close();
                    db.close();
                    UploadResult result = poster.sendAndParse();
                    String resultKey = result.getResult();
                    int responseCode = result.getCode();
                    // Rows are marked sent only when the server replies "1"; otherwise they are
                    // sent again next time and 0 is returned.
                    if (resultKey.equals("1")) {
                        // Reopened only to pass the largest ID seen to markSent.
                        db.open();
                        db.markSent(maxUnsentId);
                        db.close();
                    } else {
                        return 0;
                    }
                } else {
                    // With no unsent rows, nothing is posted and 0 is returned.
                    c.close();
                    db.close();
                    return 0;
                }
                // count is the number of rows put in the batch. For example, 3 rows accepted with
                // result "1" returns 3.
                return count;

            } catch (Exception e) {

                // Any failure ends here, including network and JSON-parse errors from
                // sendAndParse. Nothing is marked sent, so the rows remain for the next upload.
                Log.e(TAG, "Exception caught", e);
                e.printStackTrace();

                Long curTime = new Date().getTime();

                // Close failures are ignored so that the method still returns 0.
                try {
                    c.close();
                } catch (Exception e2) {

                }

                try {
                    db.close();
                } catch (Exception e3) {

                }

                return 0;
            }
        }
    }

    /**
     * Reads the named column as text, treating null as empty, and writes it under jsonEntryName
     * only if it differs from variable. It returns the value the next row is compared against. For
     * example, a previous value of "2412" and this row's "2412" write nothing, while a null here
     * becomes "" and is written as "".
     */
    private static String putStringColumn(String column, String variable, JSONStringer writer,
                                        Cursor c, String jsonEntryName) {
        String value = c.getString(c.getColumnIndex(column));
        if (value == null)
            value = "";

        if (!value.equals(variable)) {
            // Updated before the write, so if the write fails and is only logged, the next row
            // still compares against this value.
            variable = value;
            try {
                writer.key(jsonEntryName).value(value);
            } catch (JSONException e) {
                Log.e("Std", "Problem", e);
            }
        }
        return variable;
    }

    /**
     * The same compare-and-write as putStringColumn, for numeric columns. The compare is exact, so
     * any difference at all writes the key.
     */
    private static double putDoubleColumn(String column, double variable, JSONStringer writer,
                                          Cursor c, String jsonEntryName) {
        double value = c.getDouble(c.getColumnIndex(column));
        if (value != variable) {
            variable = value;
            try {
                writer.key(jsonEntryName).value(value);
            } catch (JSONException e) {
                Log.e("Std", "Problem", e);
            }
        }
        return variable;
    }
}
