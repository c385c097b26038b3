/*
 * Fetches the hotspots inside a bounding box from the server in the background, writes each one
 * into the shared HotspotDatabase and then prunes that table. doInBackground builds the query URL
 * from the stored box and zoom, reads the response's "content" array, and inserts its elements one
 * at a time between open() and close() calls on the singleton. Pruning runs in a second open/close
 * pair only when the task was not cancelled. onPostExecute then runs the caller's Runnable on the
 * UI thread. Cancellation is checked before the fetch, before each insert and before pruning.
 */
package com.raltatia.wifi.datareception;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.HotspotDatabase;
import com.raltatia.wifi.login.ApiConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches the hotspots inside a latitude/longitude box at one zoom level,
 * stores each one in HotspotDatabase, then prunes the table and runs the callback on the UI thread.
 */
public class QueryForWifiList extends AsyncTask<Void, Void, Void> {
    /**
     * Corners of the query box; buildUrl writes them as min_lat/min_lng/max_lat/max_lng.
     */
    private double minLatitude;
    private double minLongitude;
    private double maxLatitude;
    private double maxLongitude;
    private String tag;
    private int zoom;
    /**
     * Run on the UI thread once the task finishes without cancellation; it carries no result, so
     * the caller must read the database to see new rows.
     */
    private Runnable callback;
    private Context context;

    /**
     * Only stores the arguments; nothing is fetched until the task is executed.
     */
    public QueryForWifiList(Context context, Runnable callback, double min_latitude, double minLongitude, double maxLatitude, double maxLongitude,
                            int zoom, String tag) {
        this.minLatitude = min_latitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
        this.tag = tag;
        this.zoom = zoom;
        this.callback = callback;
        this.context = context;
    }

    protected Void doInBackground(Void... args) {
        Log.e("JDATA","QueryForWifiList");
        if (isCancelled()) {
            return null;
        } else {
            Log.e("QueryForWifiList", "doInBackground");
            JSONObject data = null;
            Log.e("QueryForWifiList", "" + buildUrl(minLatitude, minLongitude, maxLatitude, maxLongitude, zoom, tag));
            try {
                // IO, request and response failures are only printed and leave data null, which
                // skips all database work.
                data = ApiClient.getJson(context, buildUrl(minLatitude, minLongitude, maxLatitude, maxLongitude, zoom, tag), false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ResponseException e) {
                e.printStackTrace();
            } catch (ApiClient.RequestException e) {
                e.printStackTrace();
            }
            if (data == null) {

            } else {
                JSONArray content = null;
                try {
                    // getJSONArray throws when "content" is missing or is not an array; the task
                    // then closes the database and ends without pruning.
                    content = data.getJSONArray("content");
                } catch (JSONException e) {

                    HotspotDatabase.getInstance(this.context).close();
                    return null;
                }
                if (content == null) {
                    Log.e("JSONArray", "looping");
                } else {
                    // The database stays open for the whole loop, and every insert goes through
                    // the same singleton returned by getInstance.
                    HotspotDatabase.getInstance(this.context).open();
                    for (int i = 0; i < content.length(); i++) {
                        // A cancel here stops inserting mid-list; rows already inserted stay, and
                        // pruning is skipped by the check after the loop.
                        if (isCancelled()) {
                            break;
                        }
                        Log.e("JSONArray", "looping");
                        try {
                            JSONObject jsonObject = content.getJSONObject(i);
                            HotspotDatabase.getInstance(context).insertWifi(jsonObject);
                        } catch (JSONException e) {
                            // A malformed element closes the database and abandons the rest of the
                            // list, so neither the remaining rows nor the prune happen.
                            HotspotDatabase.getInstance(this.context).close();
                            e.printStackTrace();
                            return null;
                        }
                    }
                    HotspotDatabase.getInstance(this.context).close();
                    if (isCancelled()) {

                    } else {
                        HotspotDatabase.getInstance(context).open();
                        HotspotDatabase.getInstance(this.context).pruneOldest();
                        HotspotDatabase.getInstance(this.context).close();
                    }
                }



            }
            return null;
        }
    }

    /**
     * The callback also runs when the fetch or the parse failed, because only cancellation
     * suppresses it.
     */
    protected void onPostExecute(Void para) {
        Log.e("QueryForWifiList", "onPostExecute");
        if (isCancelled()) {

        } else {
            callback.run();
        }
    }

    /**
     * Returns null when the string is not a valid URL; that null is then handed on to
     * ApiClient.getJson.
     */
    private static URL buildUrl(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, int zoom, String tag) {
        URL result = null;
        try {
            // Longitude comes before latitude in the query string. For example, a box of 52.5 to
            // 52.6 latitude and 13.3 to 13.5 longitude at zoom 14 gives base +
            // "hotspots/?format=json&min_lng=13.3&min_lat=52.5&max_lng=13.5&max_lat=52.6&zoom=14&device_type=android".
            // Doubles are concatenated with Double.toString, so very small magnitudes appear in
            // exponent form such as 1.0E-4.
            String url_string = ApiConfig.getBaseUrl() +  "hotspots/?format=json" + "&min_lng=" + minLongitude + "&min_lat=" + minLatitude + "&max_lng=" + maxLongitude + "&max_lat=" + maxLatitude + "&zoom=" + zoom + "&device_type=android";
            Log.i("QueryForWifiList", "url_string " + url_string);
            result = new URL(url_string);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
